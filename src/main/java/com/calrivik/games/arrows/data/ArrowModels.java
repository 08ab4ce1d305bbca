/*
 * Sizes the board for a level as a (cols, rows) Pair of Integers that grows in steps until level
 * 61 reaches MAX_BOARD. The Pair is raw, so callers such as ArrowsViewModel.puzzleFor cast each
 * part to Int.
 */
package com.calrivik.games.arrows.data;

import kotlin.Pair;

public abstract class ArrowModels {
    static {
        // MAX_BOARD is final with no initializer, so this block is its one assignment, made when
        // the class first loads.
        Integer num = Integer.valueOf(9);
        MAX_BOARD = new Pair(num, Integer.valueOf(12));
    }
    /**
     * 9 cols by 12 rows. Every level above 60 gets this size.
     */
    public static final Pair MAX_BOARD;

    /** Board size (cols, rows) for a level; grows with the level number up to MAX_BOARD. */
    public static final Pair boardSizeForLevel(int i) {
        // Worked example: levels up to 3 get 5 cols x 6 rows, level 4 gets 5x7, level 60 gets
        // 8x11, and any level from 61 up gets MAX_BOARD.
        return i <= 3 ? new Pair(Integer.valueOf(5), Integer.valueOf(6)) : i <= 8 ? new Pair(Integer.valueOf(5), Integer.valueOf(7)) : i <= 14 ? new Pair(Integer.valueOf(6), Integer.valueOf(8)) : i <= 21 ? new Pair(Integer.valueOf(6), Integer.valueOf(9)) : i <= 29 ? new Pair(Integer.valueOf(7), Integer.valueOf(9)) : i <= 38 ? new Pair(Integer.valueOf(7), Integer.valueOf(10)) : i <= 48 ? new Pair(Integer.valueOf(8), Integer.valueOf(10)) : i <= 60 ? new Pair(Integer.valueOf(8), Integer.valueOf(11)) : MAX_BOARD;
    }
}
