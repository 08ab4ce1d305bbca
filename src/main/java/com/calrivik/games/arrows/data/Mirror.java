/*
 * Two mirror orientations, stored as values in a puzzle's mirrors map.
 */
package com.calrivik.games.arrows.data;

public enum Mirror {
    FORWARD,
    BACK;
}
