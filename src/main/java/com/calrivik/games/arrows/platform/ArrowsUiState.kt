/*
 * Bundles the saved game with the show-routes flag and the animating move; hints can repeat a cell
 * where two routes cross, since flatMap keeps duplicates.
 */
package com.calrivik.games.arrows.platform

import com.calrivik.games.arrows.data.ArrowsGameState
import com.calrivik.games.arrows.domain.ArrowsRules

/** What the pages show: the game, the show-routes setting and the move in progress. */
data class ArrowsUiState(
    val game: ArrowsGameState,
    val showRoutes: Boolean,
    val move: ArrowMove? = null,
) {
    val mode get() = game.mode

    // The cells ahead of each remaining arrow, while show-routes is on.
    val hints: List<Int> get() =
        if (!showRoutes) emptyList() else game.remaining.flatMap { ArrowsRules.travel(game, it).route.drop(it.cells.size) }
}
