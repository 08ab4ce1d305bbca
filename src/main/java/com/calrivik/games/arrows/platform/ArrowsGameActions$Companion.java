package com.calrivik.games.arrows.platform;

public final class ArrowsGameActions$Companion {
    public static final ArrowsGameActions$Companion $$INSTANCE = new ArrowsGameActions$Companion();
}
