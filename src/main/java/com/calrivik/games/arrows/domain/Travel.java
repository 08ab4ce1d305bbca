/*
 * Carries ArrowsRules.travel's result to the view model, which copies its fields into an
 * ArrowMove, and to the show-routes hints. It is a plain value with field-wise equals, hashCode
 * and toString, and its route holds the arrow's own cells first, then the cells ahead.
 */
package com.calrivik.games.arrows.domain;

/** The route an arrow travels, how far it advances, and whether it clears. */
public final class Travel {
    public final java.util.List<Integer> route;
    public final int advance;
    public final boolean clears;

    /**
     * The route list is stored as passed, not copied. Later edits to it change this Travel's
     * equality and hash.
     */
    public Travel(java.util.List<Integer> route, int advance, boolean clears) {
        this.route = route;
        this.advance = advance;
        this.clears = clears;
    }

    public final boolean equals(Object obj) {
        // Identity short-circuits to true; anything that isn't a Travel, null included, is
        // unequal.
        if (this != obj) {
            if (!(obj instanceof Travel)) {
                return false;
            }
            Travel travel = (Travel) obj;
            // All three fields must match. The same route with a different advance or clears flag
            // is a different Travel.
            if (!this.route.equals(travel.route) || this.advance != travel.advance || this.clears != travel.clears) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Uses the same fields as equals, so equal travels hash alike.
        return Boolean.hashCode(this.clears) + (this.route.hashCode() * 31 + Integer.hashCode(this.advance)) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Travel(route=");
        sb.append(this.route);
        sb.append(", advance=");
        sb.append(this.advance);
        sb.append(", clears=");
        sb.append(this.clears);
        sb.append(")");
        return sb.toString();
    }
}
