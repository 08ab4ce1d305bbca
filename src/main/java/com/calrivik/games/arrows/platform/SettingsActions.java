package com.calrivik.games.arrows.platform;

/**
 * Declares no methods of its own. It only exposes the Companion instance.
 */
public interface SettingsActions {
    public static final SettingsActions$Companion Companion = SettingsActions$Companion.$$INSTANCE;
}
