package com.calrivik.games.arrows.domain

import com.calrivik.games.arrows.data.ArrowPiece
import com.calrivik.games.arrows.data.ArrowsPuzzle
import com.calrivik.games.arrows.data.Direction
import com.calrivik.games.arrows.data.Mirror
import kotlin.random.Random

/**
 * Generates solvable Arrows puzzles backward: pieces are placed one at a time, each with
 * an exit path clear of the pieces already placed, so removing them in reverse placement
 * order always works. Exit paths may cross mirrors, and every mirror must be crossed by
 * some exit path.
 */
object ArrowsGenerator {

    // Relaxations for successive retries: later seeds allow more pieces whose exit is
    // clear from the start and fewer mirrors.
    val CONCESSIONS = listOf(
        Concession(0, 0), Concession(0, 0), Concession(0, 0), Concession(0, 0),
        Concession(1, 0), Concession(1, 0),
        Concession(2, 0), Concession(2, 1),
        Concession(3, 1), Concession(4, 2),
    )

    fun generateSeeded(cols: Int, rows: Int, pieceCount: Int, mirrorCount: Int, seed: Long): ArrowsPuzzle? {
        // Tries beyond the last concession reuse it, and each try gets its own seed.
        for (i in 0 until 12) {
            val concession = CONCESSIONS[minOf(i, CONCESSIONS.lastIndex)]
            val mirrorsNow = (mirrorCount - concession.fewerMirrors).coerceAtLeast(0)
            generate(cols, rows, pieceCount, mirrorsNow, concession.openSlack, seed + i * 1_000_003L)
                ?.let { return it }
        }
        return null
    }

    private data class Placement(val piece: ArrowPiece, val exit: Set<Int>)

    class Concession(val openSlack: Int, val fewerMirrors: Int)

    private fun generate(cols: Int, rows: Int, pieceCount: Int, mirrorCount: Int, openSlack: Int, seed: Long): ArrowsPuzzle? {
        val rng = Random(seed)
        /**
         * For example, 9 requested pieces accept a result of 6 or more.
         */
        val minPieces = pieceCount * 2 / 3
        fun attempt(): ArrowsPuzzle? {
            val interior = (0 until cols * rows)
                .filter { (it / cols) in 1..rows - 2 && (it % cols) in 1..cols - 2 } // never on the rim
            val mirrors = interior.shuffled(rng).take(minOf(mirrorCount, interior.size))
                .associateWith { if (rng.nextBoolean()) Mirror.FORWARD else Mirror.BACK }
            val occupied = mirrors.keys.toMutableSet()  // cells taken by mirrors and placed pieces
            val visited = mutableSetOf<Int>()           // cells of placed pieces; later exit paths must avoid them
            val placed = mutableListOf<ArrowPiece>()
            val exitPaths = mutableListOf<Set<Int>>()
            // Mirrors that no exit path has crossed yet.
            val fireCells = mirrors.keys.toMutableSet()

            var stalls = 0
            // stalls counts consecutive rounds with no placement, so 200 empty rounds in a row end
            // the attempt.
            while (placed.size < pieceCount && stalls < 200) {
                val puzzle = ArrowsPuzzle(cols, rows, placed, mirrors)
                var best: Placement? = null
                var bestScore = Int.MIN_VALUE
                repeat(20) {
                    val fresh = (0 until puzzle.cols * puzzle.rows).filter { it !in occupied }
                    if (fresh.isEmpty()) return@repeat
                    val head = fresh.random(rng)
                    var forward = Direction.entries.random(rng)
                    val cells = mutableListOf(head)
                    val length = rng.nextInt(2, 6)
                    while (cells.size < length) {
                        // The snake never doubles back on itself.
                        val back = when (forward) {
                            Direction.UP -> Direction.DOWN
                            Direction.RIGHT -> Direction.LEFT
                            Direction.DOWN -> Direction.UP
                            Direction.LEFT -> Direction.RIGHT
                        }
                        val step = Direction.entries
                            .filter { it != back }.shuffled(rng).firstNotNullOfOrNull { d ->
                                val r = cells.last() / cols + d.dRow
                                val c = cells.last() % cols + d.dCol
                                val next = r * cols + c
                                if (r in 0 until rows && c in 0 until cols && next !in occupied && next !in cells) d to next else null
                            } ?: break // dead end: no free neighbouring cell
                        forward = step.first; cells += step.second
                    }
                    if (cells.size < 2) return@repeat
                    // Ids equal placement order, 0 to n-1, which is the reverse of the solving
                    // order.
                    val piece = ArrowPiece(placed.size, cells, forward)
                    val pCells = piece.cells
                    // Checked against earlier pieces only, so a null result means the head cannot
                    // exit at all.
                    val exitCells = puzzle.exitPath(piece.head, piece.direction) ?: return@repeat
                    // The exit may not cross any earlier piece or the piece itself, or
                    // reverse-order removal would fail.
                    if (exitCells.any { it in visited || it in pCells }) return@repeat
                    // Strongly prefer exits that cross a still unused mirror, then exits
                    // that tangle with the paths of pieces already placed.
                    val mirrorScore = if (exitCells.any { it in fireCells }) 100 else 0
                    val overlaps = exitPaths.count { path -> pCells.any { it in path } }
                    val score = mirrorScore + overlaps
                    // A strict comparison keeps the first candidate when scores tie.
                    if (score > bestScore) {
                        best = Placement(piece, exitCells.toSet())
                        bestScore = score
                    }
                }
                val chosen = best
                if (chosen == null) {
                    stalls++
                    continue
                }
                placed += chosen.piece
                exitPaths += chosen.exit
                occupied += chosen.piece.cells
                visited += chosen.piece.cells
                fireCells -= chosen.exit
                stalls = 0
            }
            // Reject the board if any mirror was never crossed.
            if (placed.isEmpty() || fireCells.isNotEmpty()) return null
            val allCells = mutableSetOf<Int>()
            placed.forEach { allCells += it.cells }
            // Pieces whose exit is already clear on the finished board.
            val open = placed.indices.count { i -> exitPaths[i].none { it in allCells } }
            // For example, 10 pieces allow max(13 / 4, 2) = 3 open pieces plus openSlack.
            if (open > maxOf((placed.size + 3) / 4, 2) + openSlack) return null
            return ArrowsPuzzle(cols, rows, placed, mirrors)
        }
        /**
         * All attempts draw from the same rng, so a given seed always produces the same result.
         */
        repeat(24) { attempt()?.takeIf { it.pieces.size >= minPieces }?.let { return it } }
        return null
    }
}
