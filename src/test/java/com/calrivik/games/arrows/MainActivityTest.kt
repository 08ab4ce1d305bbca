/*
 * Drives the real activity under Robolectric, clicking arrows and buttons by their semantics and
 * checking the view model's state afterwards. Each test starts from a cleared data store, so the
 * game begins on level 1 with three hearts. Store writes land through the main looper, so checks
 * wait with waitFor, which idles the looper between polls.
 */
package com.calrivik.games.arrows

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.calrivik.games.arrows.data.ArrowModels
import com.calrivik.games.arrows.data.ArrowPiece
import com.calrivik.games.arrows.data.ArrowsDataStore
import com.calrivik.games.arrows.data.GameMode
import com.calrivik.games.arrows.data.dataStore
import com.calrivik.games.arrows.domain.ArrowsRules
import com.calrivik.games.arrows.platform.ArrowsViewModel
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * An empty rule, since ActivityScenario launches the activity; that lets a test close and
     * relaunch it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var vm: ArrowsViewModel
    private val game get() = vm.uiState.value.game

    @Before
    fun start() {
        // runBlocking waits for the clear before the activity reads the store.
        runBlocking { app.dataStore.edit { it.clear() } }
        launch()
    }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Fetches the view model the page uses, from the activity's own ViewModelStore under the
        // class's default key.
        scenario.onActivity { vm = ViewModelProvider(it)[ArrowsViewModel::class.java] }
        compose.waitForIdle()
    }

    // The store answers from another thread, onto the main looper.
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    // Taps the arrow through its labelled box; the click waits for its move to finish.
    private fun tap(piece: ArrowPiece) {
        val cols = game.puzzle.cols
        val direction = piece.direction.name.lowercase().replaceFirstChar { it.uppercase() }
        // Labels are 1-based: on 5 columns, an UP arrow with head 7 is found as "Up arrow at row
        // 2, column 3".
        compose.onNodeWithContentDescription("$direction arrow at row ${piece.head / cols + 1}, column ${piece.head % cols + 1}").performClick()
        waitFor { vm.uiState.value.move == null }
    }

    /**
     * first() throws when every remaining arrow clears, failing the test there.
     */
    private fun blockedPiece() = game.remaining.first { !ArrowsRules.travel(game, it).clears }

    @Test
    fun startsOnLevelOneAndTapsClearOrBlock() {
        println(compose.onRoot(useUnmergedTree = true).printToString())
        assertEquals(listOf(1, 5, 6), listOf(game.level, game.puzzle.cols, game.puzzle.rows))
        assertEquals(game.puzzle.pieces.size, compose.onAllNodes(hasContentDescription("arrow", substring = true)).fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("Settings").assertExists()
        val last = game.puzzle.pieces.last()
        // On a fresh board the last generated piece is expected to clear.
        tap(last)
        waitFor { last.id in game.removed }
        val blocked = blockedPiece()
        tap(blocked)
        // A blocked tap costs one heart, marks the piece as blocked and removes nothing, so
        // removed still holds only the first piece.
        waitFor { game.hearts == 2 }
        assertEquals(blocked.id, game.blockedId)
        assertEquals(1, game.removed.size)
    }

    @Test
    fun losingOffersRetryAndWinningOffersTheNextLevel() {
        val blocked = blockedPiece()
        // Three blocked taps take hearts to 2, 1 and 0; at 0 the page offers Retry.
        repeat(3) { tap(blocked); waitFor { game.hearts == 2 - it } }
        compose.onNodeWithText("Retry").performClick()
        waitFor { game.hearts == 3 }
        // Tapping in reverse order clears every piece, and hearts stay at 3 since clearing costs
        // nothing.
        for (piece in game.puzzle.pieces.reversed()) {
            tap(piece)
            waitFor { piece.id in game.removed }
        }
        assertEquals(3, game.hearts)
        compose.onNodeWithText("Next level").performClick()
        waitFor { game.level == 2 }
        assertEquals(ArrowModels.boardSizeForLevel(2), game.puzzle.cols to game.puzzle.rows)
        assertTrue(game.removed.isEmpty())
    }

    @Test
    fun progressAndTheDailyPuzzleSurviveARestart() {
        val last = game.puzzle.pieces.last()
        tap(last)
        tap(blockedPiece())
        waitFor { game.hearts == 2 && last.id in game.removed }
        compose.onNodeWithText("Daily puzzle").performClick()
        waitFor { vm.uiState.value.mode == GameMode.DAILY }
        val daily = game.puzzle
        assertEquals(emptySet<Int>() to 3, game.removed to game.hearts)
        tap(daily.pieces.last())
        vm.setShowRoutes(true)
        waitFor { vm.uiState.value.showRoutes && game.removed.isNotEmpty() }

        // Closing and relaunching builds a new activity and view model, so the mode, setting and
        // progress checked below come only from the store.
        scenario.close()
        launch()
        waitFor { vm.uiState.value.mode == GameMode.DAILY && vm.uiState.value.showRoutes }
        // The date seed rebuilds an equal daily puzzle.
        assertEquals(daily, game.puzzle)
        assertEquals(setOf(daily.pieces.last().id), game.removed)
        compose.onNodeWithText("Levels").performClick()
        waitFor { vm.uiState.value.mode == GameMode.LEVELS }
        assertEquals(setOf(last.id) to 2, game.removed to game.hearts)
    }

    @Test
    fun savingALevelEmptiesTheClearedSetAndResetsHearts() = runBlocking {
        val store = ArrowsDataStore(app)
        assertEquals(1 to (emptySet<Int>() to 3), store.level.first() to store.levelProgress.first())
        // Calls saveProgress with the coroutine's raw continuation, as the view model's launchRaw
        // does.
        suspendCoroutineUninterceptedOrReturn { store.saveProgress(setOf(2, 4), 1, false, it) }
        assertEquals(setOf(2, 4) to 1, store.levelProgress.first())
        store.saveLevel(5)
        assertEquals(5 to (emptySet<Int>() to 3), store.level.first() to store.levelProgress.first())
    }

    @Test
    fun settingsReminderAndStats() {
        // Granting up front sends the permission request, where made, down its already-granted
        // branch, so no dialog appears.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Show routes").performClick()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        compose.onNodeWithText("Daily reminder").performClick()
        waitFor { alarms.scheduledAlarms.size == 1 }
        // Firing the alarm runs ReminderReceiver, which posts one notification.
        alarms.fireAlarm(alarms.scheduledAlarms[0])
        compose.waitForIdle()
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        compose.onNodeWithText("Daily reminder").performClick()
        waitFor { alarms.scheduledAlarms.isEmpty() }
        compose.onNodeWithContentDescription("Back").performClick()
        // Back on the game page with show routes on, the wait ends once some arrow's free cells
        // appear as hints.
        waitFor { vm.uiState.value.hints.isNotEmpty() }

        compose.onNodeWithContentDescription("Stats").performClick()
        // No level was passed, so the stats show level 1.
        compose.onNodeWithText("Level reached: 1").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("Settings").assertExists()
    }
}
