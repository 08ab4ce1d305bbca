/*
 * Decides what tapping an arrow does by tracing from its head across the board, turning at
 * mirrors, until the path leaves the board, meets an occupied cell or repeats. travel turns that
 * trace into a Travel for the move animation and the show-routes hints, and tap picks the outcome
 * from it after its guard checks.
 */
package com.calrivik.games.arrows.domain

import com.calrivik.games.arrows.data.ArrowPiece
import com.calrivik.games.arrows.data.ArrowsGameState
import com.calrivik.games.arrows.data.ArrowsPuzzle
import com.calrivik.games.arrows.data.Direction
import com.calrivik.games.arrows.data.Mirror
import com.calrivik.games.arrows.data.TapOutcome

/** What a tapped arrow does on the board. */
object ArrowsRules {

    /** The piece's cells then the cells ahead, as far as it gets; a clearing piece advances until its tail is off the board. */
    fun travel(state: ArrowsGameState, piece: ArrowPiece): Travel {
        // A looping path gives a null trace, which is treated like a block with no free cells: the
        // arrow stays and advance is 0.
        val (ahead, clears) = state.puzzle.trace(piece.head, piece.direction, state.occupancy.keys) ?: (emptyList<Int>() to false)
        // Example: a 2-cell arrow with 3 free cells to the edge gives a 5-cell route, advance 5,
        // and it clears; if the fourth cell ahead were the edge's last but taken instead, advance
        // would be 3 and it would be blocked.
        return Travel(piece.cells + ahead, if (clears) ahead.size + piece.cells.size else ahead.size, clears)
    }

    fun tap(state: ArrowsGameState, piece: ArrowPiece, moving: Boolean): TapOutcome = when {
        // A tap during a move, after a win, at zero hearts or on a removed piece is ignored before
        // any tracing.
        moving || state.isWon || state.hearts <= 0 || piece.id in state.removed -> TapOutcome.IGNORED
        travel(state, piece).clears -> TapOutcome.CLEARED
        else -> TapOutcome.BLOCKED
    }
}

/** The cells the head passes on its way off the board, or null if a piece is in the way or the path never leaves. */
fun ArrowsPuzzle.exitPath(head: Int, direction: Direction): List<Int>? =
    trace(head, direction, pieces.flatMapTo(HashSet()) { it.cells })?.takeIf { it.second }?.first

// FORWARD is "/" and BACK is "\": with UP, RIGHT, DOWN, LEFT in order, "/" swaps UP-RIGHT and DOWN-LEFT,
// "\" swaps UP-LEFT and RIGHT-DOWN.
private fun Mirror.turn(d: Direction): Direction =
    Direction.entries[if (this == Mirror.FORWARD) d.ordinal xor 1 else 3 - d.ordinal]

/** Cells ahead of head up to the edge (true) or to the first taken cell (false); null if the path loops. */
private fun ArrowsPuzzle.trace(head: Int, direction: Direction, taken: Set<Int>): Pair<List<Int>, Boolean>? {
    val path = mutableListOf<Int>()
    val seen = mutableSetOf<Int>()
    var cell = head
    var d = direction
    // The key packs cell and heading into one int, the heading in the low two bits since there are
    // four, so meeting the same cell with the same heading again means a loop.
    while (seen.add(cell * 4 + d.ordinal)) {
        val r = cell / cols + d.dRow
        val c = cell % cols + d.dCol
        // Example on 5 columns: head 7 heading UP reaches cell 2, then row -1 is off the board,
        // giving ([2], true).
        if (r !in 0 until rows || c !in 0 until cols) return path to true
        cell = r * cols + c
        if (cell in taken) return path to false
        path += cell
        // The mirror in the entered cell turns the heading for the next step; the cell itself
        // still counts in the path.
        d = mirrors[cell]?.turn(d) ?: d
    }
    return null
}
