package com.calrivik.games.arrows.data;

/** Outcome of a tap: the arrow cleared, was blocked, or was ignored. */
public enum TapOutcome {
    /**
     * Reordering these constants changes their ordinal() and values() order.
     */
    CLEARED,
    BLOCKED,
    IGNORED,
}
