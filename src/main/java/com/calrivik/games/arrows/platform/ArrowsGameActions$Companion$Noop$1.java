package com.calrivik.games.arrows.platform;

/**
 * Overrides nothing, so every action call on it is silently ignored.
 */
public final class ArrowsGameActions$Companion$Noop$1 implements ArrowsGameActions {
}
