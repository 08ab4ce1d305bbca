/*
 * Tests ArrowsRules.tap and travel, and ArrowsPuzzle.exitPath, on small hand-built 4x3 boards
 * where a cell is row * 4 + column. The helper builds a LEVELS state with nothing removed and a
 * chosen number of hearts, so each test names only its pieces and mirrors.
 */
package com.calrivik.games.arrows.domain

import com.calrivik.games.arrows.data.ArrowPiece
import com.calrivik.games.arrows.data.ArrowsGameState
import com.calrivik.games.arrows.data.ArrowsPuzzle
import com.calrivik.games.arrows.data.Direction
import com.calrivik.games.arrows.data.GameMode
import com.calrivik.games.arrows.data.Mirror
import com.calrivik.games.arrows.data.TapOutcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ArrowsRulesTest {
    // A 4x3 board (cells 0..11, row by row).
    private fun state(vararg pieces: ArrowPiece, mirrors: Map<Int, Mirror> = emptyMap(), hearts: Int = 3) =
        ArrowsGameState(ArrowsPuzzle(4, 3, pieces.toList(), mirrors), emptySet(), hearts, 1, GameMode.LEVELS, -1)

    @Test
    fun clearWayLeavesTheBoardAndBlockedWayStopsAtTheBlocker() {
        val a = ArrowPiece(0, listOf(4, 5), Direction.RIGHT)
        val b = ArrowPiece(1, listOf(3, 7), Direction.DOWN)
        val s = state(a, b)
        // Piece a sits on 4 and 5 heading right; it reaches 6, but 7 is held by b, so its route
        // stops at 6 and the last field is false, matching BLOCKED.
        assertEquals(Travel(listOf(4, 5, 6), 1, false), ArrowsRules.travel(s, a))
        assertEquals(TapOutcome.BLOCKED, ArrowsRules.tap(s, a, false))
        // Piece b sits on 3 and 7 heading down; it reaches 11 on the bottom row, the next step is
        // off the board, and the last field is true, matching CLEARED.
        assertEquals(Travel(listOf(3, 7, 11), 3, true), ArrowsRules.travel(s, b))
        assertEquals(TapOutcome.CLEARED, ArrowsRules.tap(s, b, false))
    }

    @Test
    fun tapsAreIgnoredWhileMovingAfterAWinAndWithoutHearts() {
        val a = ArrowPiece(0, listOf(4, 5), Direction.RIGHT)
        // The third argument of tap is the moving flag, and with it set the tap is ignored even
        // though the way is clear.
        assertEquals(TapOutcome.IGNORED, ArrowsRules.tap(state(a), a, true))
        assertEquals(TapOutcome.IGNORED, ArrowsRules.tap(state(a, hearts = 0), a, false))
        // Marking piece 0 removed empties the board, so the state counts as won and the tap on it
        // is ignored.
        assertEquals(TapOutcome.IGNORED, ArrowsRules.tap(state(a).copy(removed = setOf(0)), a, false))
    }

    @Test
    fun mirrorsTurnTheWayTheyAreDrawn() {
        // "/" at 6 turns RIGHT to UP; "\" at 6 turns RIGHT to DOWN.
        val a = ArrowPiece(0, listOf(4, 5), Direction.RIGHT)
        // From 6 heading right, "/" sends the piece up one row to 2 (6 - 4), and "\" sends it down
        // one row to 10 (6 + 4).
        assertEquals(listOf(4, 5, 6, 2), ArrowsRules.travel(state(a, mirrors = mapOf(6 to Mirror.FORWARD)), a).route)
        assertEquals(listOf(4, 5, 6, 10), ArrowsRules.travel(state(a, mirrors = mapOf(6 to Mirror.BACK)), a).route)
    }

    @Test
    fun aPathThatLoopsNeverLeaves() {
        // From 5 heading RIGHT: 6 "\" down, 10 "/" left, 8 "\" up, 4 "/" right, back to 5.
        val mirrors = mapOf(6 to Mirror.BACK, 10 to Mirror.FORWARD, 8 to Mirror.BACK, 4 to Mirror.FORWARD)
        // With no pieces nothing can block, so the null here stands for a way that never reaches
        // an edge.
        assertNull(ArrowsPuzzle(4, 3, emptyList(), mirrors).exitPath(5, Direction.RIGHT))
    }
}
