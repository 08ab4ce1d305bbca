package com.calrivik.games.arrows.data;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlinx.serialization.internal.EnumsKt;

/** The level sequence or the daily puzzle. */
public enum GameMode {
    LEVELS,
    DAILY;

    public static final GameMode$Companion Companion = new GameMode$Companion();

    public static final Lazy $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
            () -> EnumsKt.createSimpleEnumSerializer("com.calrivik.games.arrows.data.GameMode", values()));
}
