package com.calrivik.games.arrows

/** The pages that go on the back stack over the game page. */
object Route {
    /** The Settings page. */
    object Settings

    /** The stats page. */
    object GameCenter
}
