/*
 * Game commands a UI can issue; every method defaults to doing nothing, so the nested Noop
 * overrides none and ignores all calls.
 */
package com.calrivik.games.arrows.platform;

import com.calrivik.games.arrows.data.GameMode;

public interface ArrowsGameActions {
    public static final Companion Companion = new Companion();

    default void commitMove() {}

    default void nextLevel() {}

    default void restartLevel() {}

    default void setGameMode(GameMode gameMode) {}

    default void tapArrow(int pieceId) {}

    final class Companion {
        public static final class Noop implements ArrowsGameActions {
        }
    }
}
