/*
 * Value type for one arrow piece: an id, its ordered cells, and a heading. Equality and hashing
 * cover all three fields, and the head is read from the cells list.
 */
package com.calrivik.games.arrows.data;

import kotlin.collections.CollectionsKt;

/** A single arrow piece: an ordered cell list ending at the head, plus a heading. */
public final class ArrowPiece {
    public final int id;
    public final java.util.List<Integer> cells;
    public final Direction direction;

    public ArrowPiece(int id, java.util.List<Integer> cells, Direction direction) {
        // Throws NullPointerException at construction when direction is null; cells gets no such
        // check.
        direction.getClass();
        this.id = id;
        this.cells = cells;
        this.direction = direction;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ArrowPiece)) {
                return false;
            }
            ArrowPiece arrowPiece = (ArrowPiece) obj;
            if (id != arrowPiece.id || !cells.equals(arrowPiece.cells) || direction != arrowPiece.direction) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the final entry of cells; Kotlin's last throws NoSuchElementException when cells is
     * empty.
     */
    public final int getHead() {
        return CollectionsKt.last(this.cells);
    }

    public final int hashCode() {
        return this.direction.hashCode() + ((this.cells.hashCode() + (Integer.hashCode(id) * 31)) * 31);
    }

    public final String toString() {
        return "ArrowPiece(id=" + id + ", cells=" + cells + ", direction=" + direction + ")";
    }
}
