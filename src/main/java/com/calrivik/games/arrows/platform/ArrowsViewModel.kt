/*
 * Turns the store's flows into one ArrowsUiState for the pages and carries out the game actions.
 * Puzzles are rebuilt from seeds and cached, while saved progress holds only removed piece ids and
 * hearts. A tap sets turn to the move to animate; commitMove ends it and saves a clearing piece as
 * removed, whereas a blocked tap is charged its heart at once.
 */
package com.calrivik.games.arrows.platform

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.calrivik.games.arrows.data.ArrowModels
import com.calrivik.games.arrows.data.ArrowsDataStore
import com.calrivik.games.arrows.data.ArrowsGameState
import com.calrivik.games.arrows.data.ArrowsPuzzle
import com.calrivik.games.arrows.data.GameMode
import com.calrivik.games.arrows.data.TapOutcome
import com.calrivik.games.arrows.domain.ArrowsGenerator
import com.calrivik.games.arrows.domain.ArrowsRules
import java.time.LocalDate
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The game and its settings, read from the store; every change is written back to it. */
class ArrowsViewModel(private val app: Application) : AndroidViewModel(app), ArrowsGameActions {
    private val store = ArrowsDataStore(app)
    /**
     * Keyed by seed: levels use their positive number, the daily puzzle the negated epoch day, and
     * entries stay for the view model's life.
     */
    private val puzzles = HashMap<Long, ArrowsPuzzle>()
    // The move in progress and the id of the last blocked arrow.
    private val turn = MutableStateFlow<Pair<ArrowMove?, Int>>(null to -1)

    val reminderEnabled = store.reminderEnabled.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * Started eagerly so .value holds the stored time when setReminderEnabled schedules the alarm.
     */
    val reminderMinutesOfDay = store.reminderMinutes.stateIn(viewModelScope, SharingStarted.Eagerly, ArrowsDataStore.DEFAULT_REMINDER_MINUTES)
    /**
     * Any emission of the five store flows rebuilds the game, taking daily or level progress by
     * mode; the second combine lays the unsaved move and blocked id from turn over it. Until the
     * store answers, a fresh level 1 with three hearts shows.
     */
    val uiState = combine(store.mode, store.level, store.levelProgress, store.dailyProgress, store.showRoutes) { mode, level, lp, dp, show ->
        ArrowsUiState(game(mode, level, if (mode == GameMode.DAILY) dp else lp), show)
    }.combine(turn) { state, (move, blockedId) -> state.copy(game = state.game.copy(blockedId = blockedId), move = move) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ArrowsUiState(game(GameMode.LEVELS, 1, emptySet<Int>() to 3), false))
    // The level reached and whether today's daily puzzle is solved.
    val stats = combine(store.level, store.dailyProgress) { level, dp -> level to game(GameMode.DAILY, level, dp).isWon }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 1 to false)

    private fun game(mode: GameMode, level: Int, progress: Pair<Set<Int>, Int>): ArrowsGameState {
        // The daily puzzle is seeded by the date and sized as level 10; a level is seeded by its number.
        val daily = mode == GameMode.DAILY
        // Example: level 7 uses seed 7; a daily game on epoch day 20000 uses seed -20000.
        val seed = if (daily) -LocalDate.now().toEpochDay() else level.toLong()
        // uiState recomputes on every store change, so the cache keeps each puzzle generated once
        // per seed.
        val puzzle = puzzles.getOrPut(seed) { puzzleFor(if (daily) 10 else level, seed) }
        return ArrowsGameState(puzzle, progress.first, progress.second, level, mode, -1)
    }

    override fun tapArrow(pieceId: Int) {
        val state = uiState.value
        val game = state.game
        val piece = game.remaining.firstOrNull { it.id == pieceId } ?: return
        val outcome = ArrowsRules.tap(game, piece, state.move != null)
        if (outcome == TapOutcome.IGNORED) return
        val travel = ArrowsRules.travel(game, piece)
        // Example: a blocked tap on piece 4 sets turn to (move, 4) and saves hearts minus one with
        // removed unchanged; a clearing tap sets blocked id -1, dropping any earlier mark, and
        // saves nothing yet.
        turn.value = ArrowMove(piece.id, travel.route, travel.advance, travel.clears) to if (outcome == TapOutcome.BLOCKED) piece.id else -1
        if (outcome == TapOutcome.BLOCKED) launchRaw { store.saveProgress(game.removed, game.hearts - 1, game.mode == GameMode.DAILY, it) }
    }

    /**
     * Both values are read before launching, so the save uses the game as it stood at commit; a
     * blocked move saves nothing here, as tapArrow already took its heart.
     */
    override fun commitMove() {
        val (move, blockedId) = turn.value
        val game = uiState.value.game
        viewModelScope.launch {
            if (move?.clears == true) {
                suspendCoroutineUninterceptedOrReturn { store.saveProgress(game.removed + move.pieceId, game.hearts, game.mode == GameMode.DAILY, it) }
            }
            // move is cleared only after the save returns, and the blocked id stays, so the mark
            // remains until the next tap or reset.
            turn.value = null to blockedId
        }
    }

    override fun nextLevel() {
        turn.value = null to -1
        // The level is read inside the coroutine, from the latest uiState.
        viewModelScope.launch { store.saveLevel(uiState.value.game.level + 1) }
    }

    override fun restartLevel() {
        turn.value = null to -1
        val daily = uiState.value.mode == GameMode.DAILY
        launchRaw { store.saveProgress(emptySet(), 3, daily, it) }
    }

    override fun setGameMode(gameMode: GameMode) {
        turn.value = null to -1
        launchRaw { store.setGameMode(gameMode, it) }
    }

    fun setShowRoutes(show: Boolean) = launchRaw { store.setShowRoutes(show, it) }

    fun setReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            store.setReminderEnabled(enabled)
            ReminderReceiver.schedule(app, enabled, reminderMinutesOfDay.value)
        }
    }

    /**
     * Runs a store call written against a raw Continuation: suspendCoroutineUninterceptedOrReturn
     * passes in the coroutine's continuation, a COROUTINE_SUSPENDED return waits for it to be
     * resumed, and any other return is the result.
     */
    private fun launchRaw(call: (Continuation<Any?>) -> Any?) {
        viewModelScope.launch { suspendCoroutineUninterceptedOrReturn(call) }
    }

    companion object {
        /** Level n's puzzle: the board grows with boardSizeForLevel, and so do the piece and mirror counts. */
        fun puzzleFor(level: Int, seed: Long): ArrowsPuzzle {
            val size = ArrowModels.boardSizeForLevel(level)
            val cols = size.first as Int
            val rows = size.second as Int
            // Example: level 1 is 5x6, so min(5, 30 / 4 = 7) = 5 pieces and min(0, 6) = 0 mirrors;
            // level 20 is 6x9, giving min(24, 13) = 13 pieces and 6 mirrors.
            return ArrowsGenerator.generateSeeded(cols, rows, minOf(4 + level, cols * rows / 4), minOf(level / 2, 6), seed)!!
        }
    }
}
