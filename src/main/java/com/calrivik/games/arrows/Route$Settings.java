package com.calrivik.games.arrows;

/** The Settings page's route on the back stack. */
public final class Route$Settings {
    public static final Route$Settings INSTANCE = new Route$Settings();
}
