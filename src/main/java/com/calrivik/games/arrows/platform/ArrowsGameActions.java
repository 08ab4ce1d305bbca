package com.calrivik.games.arrows.platform;

import com.calrivik.games.arrows.data.GameMode;

/**
 * Every method has an empty default, so an implementation overrides only what it needs. Any other
 * call does nothing.
 */
public interface ArrowsGameActions {
    public static final ArrowsGameActions$Companion Companion = ArrowsGameActions$Companion.$$INSTANCE;

    default void commitMove() {}

    default void nextLevel() {}

    default void restartLevel() {}

    default void setGameMode(GameMode gameMode) {}

    default void tapArrow(int i) {}
}
