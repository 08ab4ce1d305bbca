package com.calrivik.games.arrows.platform;

public final class SettingsActions$Companion {
    /**
     * The single shared instance. The class holds no state.
     */
    public static final SettingsActions$Companion $$INSTANCE = new SettingsActions$Companion();
}
