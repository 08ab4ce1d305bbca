/*
 * Callback object for the game page's navigation: one class serves two destinations, picked by the
 * byte given at construction, and each invoke appends one route to the shared back stack.
 */
package com.calrivik.games.arrows.ui;

import com.calrivik.games.arrows.Route;
import com.calrivik.library.util.NavBackStack;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Pushes the Settings route (classId 0) or the GameCenter route onto the back stack. */
public final class ArrowsGamePageNavigation implements Function0 {
    public final byte classId;
    public final NavBackStack stack;

    public ArrowsGamePageNavigation(NavBackStack navBackStack, byte b) {
        this.classId = b;
        this.stack = navBackStack;
    }

    public final Object invoke() {
        switch (classId) {
            case 0:
                stack.backend.add(Route.Settings.INSTANCE);
                return Unit.INSTANCE;
            default:
                // Any classId other than 0, including negative bytes, reaches this branch.
                stack.backend.add(Route.GameCenter.INSTANCE);
                return Unit.INSTANCE;
        }
    }
}
