package com.calrivik.games.arrows.data

/** The live game. Pure value. */
data class ArrowsGameState(
    val puzzle: ArrowsPuzzle,
    val removed: Set<Int>,
    val hearts: Int,
    val level: Int,
    val mode: GameMode,
    val blockedId: Int,
) {
    // Cell index -> id of the remaining piece covering it.
    val occupancy: Map<Int, Int> get() = buildMap {
        // If two pieces shared a cell, the later piece in the list would win.
        remaining.forEach { piece -> piece.cells.forEach { put(it, piece.id) } }
    }

    val remaining: List<ArrowPiece> get() = puzzle.pieces.filter { it.id !in removed }

    /**
     * Holds only while removed contains just ids of this puzzle's pieces; stray ids would count
     * toward a win.
     */
    val isWon: Boolean get() = removed.size == puzzle.pieces.size
}
