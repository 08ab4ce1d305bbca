/*
 * Interface with no methods, exposing only an empty Companion instance.
 */
package com.calrivik.games.arrows.platform;

public interface SettingsActions {
    public static final Companion Companion = new Companion();

    final class Companion {
    }
}
