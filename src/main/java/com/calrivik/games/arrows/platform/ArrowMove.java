/*
 * Value type for one move of a piece, compared and hashed by all four fields, so two moves match
 * only when id, route, advance and clears all agree.
 */
package com.calrivik.games.arrows.platform;

/**
 * Carries the same route, advance and clears fields as Travel, tagged with the id of
 * the piece that moves.
 */
public final class ArrowMove {
    public final int pieceId;
    public final java.util.List<Integer> route;
    public final int advance;
    public final boolean clears;

    public ArrowMove(int pieceId, java.util.List<Integer> route, int advance, boolean clears) {
        this.pieceId = pieceId;
        this.route = route;
        this.advance = advance;
        this.clears = clears;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ArrowMove)) {
                return false;
            }
            ArrowMove arrowMove = (ArrowMove) obj;
            if (pieceId != arrowMove.pieceId || !route.equals(arrowMove.route) || this.advance != arrowMove.advance || this.clears != arrowMove.clears) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Folds pieceId, route, advance and clears with multiplier 31; for pieceId 1, empty route
        // (hash 1), advance 0, clears false (hash 1237): ((1 + 31)*31 + 0)*31 + 1237 = 31989.
        return Boolean.hashCode(this.clears) + ((this.route.hashCode() + (Integer.hashCode(this.pieceId) * 31)) * 31 + Integer.hashCode(this.advance)) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ArrowMove(pieceId=");
        sb.append(this.pieceId);
        sb.append(", route=");
        sb.append(this.route);
        sb.append(", advance=");
        sb.append(this.advance);
        sb.append(", clears=");
        sb.append(this.clears);
        sb.append(")");
        return sb.toString();
    }
}
