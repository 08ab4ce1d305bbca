/*
 * Checks, for twenty seeds, that the seeded generator gives the same puzzle twice and that the
 * puzzle is won by tapping its pieces from last to first, with every mirror lying on some piece's
 * route.
 */
package com.calrivik.games.arrows.domain

import com.calrivik.games.arrows.data.ArrowsGameState
import com.calrivik.games.arrows.data.GameMode
import com.calrivik.games.arrows.data.TapOutcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ArrowsGeneratorTest {
    @Test
    fun sameSeedSamePuzzleSolvableInReverseOrderWithEveryMirrorCrossed() {
        for (seed in 1L..20L) {
            // The `!!` makes the test fail at once if generation gives null for any seed.
            val puzzle = ArrowsGenerator.generateSeeded(6, 8, 9, 3, seed)!!
            assertEquals(puzzle, ArrowsGenerator.generateSeeded(6, 8, 9, 3, seed))
            // The state starts with no pieces removed and 3 hearts.
            var state = ArrowsGameState(puzzle, emptySet(), 3, 1, GameMode.LEVELS, -1)
            val crossed = mutableSetOf<Int>()
            for (piece in puzzle.pieces.reversed()) {
                assertEquals(TapOutcome.CLEARED, ArrowsRules.tap(state, piece, false))
                // The route is read before the piece is removed, so it is the way that same tap
                // just cleared.
                crossed += ArrowsRules.travel(state, piece).route
                // Copying the state with this id added to removed is what lets the next, earlier
                // piece find its way open.
                state = state.copy(removed = state.removed + piece.id)
            }
            assertTrue(state.isWon)
            assertTrue(crossed.containsAll(puzzle.mirrors.keys))
        }
    }
}
