/*
 * Callback object whose invoke forwards to one game action, chosen by the byte given at
 * construction, then returns Unit so it fits Kotlin's Function0.
 */
package com.calrivik.games.arrows.ui;

import com.calrivik.games.arrows.platform.ArrowsGameActions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Calls nextLevel (classId 1) or restartLevel (any other classId) on the game actions. */
public final class ArrowsGameScreenActions implements Function0 {
    public final byte classId;
    public final ArrowsGameActions actions;

    public ArrowsGameScreenActions(ArrowsGameActions arrowsGameActions, byte b) {
        this.classId = b;
        this.actions = arrowsGameActions;
    }

    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        ArrowsGameActions arrowsGameActions = this.actions;
        // Cases 0, 2 and default all call restartLevel, so only classId 1 behaves differently; for
        // example, classId 5 or -1 restarts the level.
        switch (this.classId) {
            case 0:
                arrowsGameActions.restartLevel();
                return unit;
            case 1:
                arrowsGameActions.nextLevel();
                return unit;
            case 2:
                arrowsGameActions.restartLevel();
                return unit;
            default:
                arrowsGameActions.restartLevel();
                return unit;
        }
    }
}
