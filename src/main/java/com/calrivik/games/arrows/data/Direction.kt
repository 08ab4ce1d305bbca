/*
 * Declaration order matters: mirror turns and loop checks use each ordinal.
 */
package com.calrivik.games.arrows.data

/** A heading on the board, as a row and column step. */
enum class Direction(val dRow: Int, val dCol: Int) {
    UP(-1, 0),
    RIGHT(0, 1),
    DOWN(1, 0),
    LEFT(0, -1),
}
