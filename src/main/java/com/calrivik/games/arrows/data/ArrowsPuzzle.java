/*
 * Value type for a whole puzzle: board width and height, the pieces, and mirrors keyed by an
 * Integer. Two puzzles are equal only when all four fields match.
 */
package com.calrivik.games.arrows.data;

/** A puzzle: the board size, every piece, and the mirrors. */
public final class ArrowsPuzzle {
    public final int cols;
    public final int rows;
    public final java.util.List<ArrowPiece> pieces;
    public final java.util.Map<Integer, Mirror> mirrors;

    public ArrowsPuzzle(int cols, int rows, java.util.List<ArrowPiece> pieces, java.util.Map<Integer, Mirror> mirrors) {
        this.cols = cols;
        this.rows = rows;
        this.pieces = pieces;
        this.mirrors = mirrors;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ArrowsPuzzle)) {
                return false;
            }
            ArrowsPuzzle arrowsPuzzle = (ArrowsPuzzle) obj;
            if (cols != arrowsPuzzle.cols || rows != arrowsPuzzle.rows || !pieces.equals(arrowsPuzzle.pieces) || !mirrors.equals(arrowsPuzzle.mirrors)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Folds cols, rows, pieces and mirrors with multiplier 31; for cols 2, rows 3, an empty
        // pieces list (hash 1) and an empty map (hash 0): (1 + 65*31)*31 + 0 = 62496.
        return this.mirrors.hashCode() + ((this.pieces.hashCode() + (Integer.hashCode(cols) * 31 + Integer.hashCode(rows)) * 31) * 31);
    }

    public final String toString() {
        return "ArrowsPuzzle(cols=" + cols + ", rows=" + rows + ", pieces=" + pieces + ", mirrors=" + mirrors + ")";
    }
}
