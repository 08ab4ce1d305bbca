/*
 * Names the two play modes, each with its own saved progress in the view model.
 * Companion.serializer() hands out one lazily built enum serializer.
 */
package com.calrivik.games.arrows.data;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.EnumsKt;

/** The level sequence or the daily puzzle. */
public enum GameMode {
    LEVELS,
    DAILY;

    public static final Companion Companion = new Companion();

    /**
     * PUBLICATION lets racing first calls each build a serializer, but every caller gets the first
     * value stored.
     */
    public static final Lazy<KSerializer<GameMode>> cachedSerializer = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
            () -> EnumsKt.createSimpleEnumSerializer("com.calrivik.games.arrows.data.GameMode", values()));

    public static final class Companion {

        /**
         * Returns the serializer cached on GameMode instead of building a new one on each call.
         */
        public final KSerializer<GameMode> serializer() {
            return GameMode.cachedSerializer.getValue();
        }
    }
}
