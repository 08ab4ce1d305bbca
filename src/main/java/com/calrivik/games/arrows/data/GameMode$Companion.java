package com.calrivik.games.arrows.data;

import kotlinx.serialization.KSerializer;

public final class GameMode$Companion {

    /**
     * Returns the serializer cached on GameMode instead of building a new one on each call.
     */
    public final KSerializer serializer() {
        return (KSerializer) GameMode.$cachedSerializer$delegate.getValue();
    }
}
