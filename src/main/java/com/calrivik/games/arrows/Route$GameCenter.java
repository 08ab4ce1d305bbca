package com.calrivik.games.arrows;

/** The stats page's route on the back stack. */
public final class Route$GameCenter {
    public static final Route$GameCenter INSTANCE = new Route$GameCenter();
}
