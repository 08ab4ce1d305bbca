/*
 * Draws the game page body and the settings and stats bodies from plain state, sending the user's
 * choices out through callbacks. The title switches between level and daily modes, and the body
 * shows hearts, the board and, once the game ends, a win or loss message with its button.
 */
package com.calrivik.games.arrows.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrivik.games.arrows.R
import com.calrivik.games.arrows.data.GameMode
import com.calrivik.games.arrows.platform.ArrowsGameActions
import com.calrivik.games.arrows.platform.ArrowsUiState
import com.calrivik.games.arrows.platform.ArrowsViewModel
import com.calrivik.games.arrows.platform.SettingsUiState
import com.calrivik.games.arrows.ui.components.ArrowsBoard
import com.calrivik.library.ui.DetailScaffold
import com.calrivik.library.ui.appBarScrollBehavior

/**
 * Shows the current mode's name and a button labelled with the other mode that switches to it.
 */
@Composable
fun GameTopBarTitle(state: ArrowsUiState, actions: ArrowsGameActions) {
    val isDaily = state.mode == GameMode.DAILY
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(if (isDaily) stringResource(R.string.daily) else stringResource(R.string.level, state.game.level))
        TextButton(onClick = { actions.setGameMode(if (isDaily) GameMode.LEVELS else GameMode.DAILY) }) {
            Text(stringResource(if (isDaily) R.string.levels else R.string.daily))
        }
    }
}

@Composable
fun GameMainContent(isDaily: Boolean, state: ArrowsUiState, actions: ArrowsGameActions) {
    val game = state.game
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.hearts, game.hearts))
        // weight(1f) gives the board the column's spare height, leaving room for the text and
        // buttons.
        ArrowsBoard(state, actions, Modifier.weight(1f))
        // Win is checked first, so a loss shows only on an unwon board with no hearts left.
        if (game.isWon) {
            Text(stringResource(R.string.won))
            // Only level mode offers a next level; the daily puzzle is fixed for the day by its
            // date seed.
            if (!isDaily) Button(onClick = ArrowsGameScreenActions(actions, 1)::invoke) { Text(stringResource(R.string.next_level)) }
        } else if (game.hearts <= 0) {
            Text(stringResource(R.string.lost))
            Button(onClick = ArrowsGameScreenActions(actions, 0)::invoke) { Text(stringResource(R.string.retry)) }
        }
    }
}

/**
 * Each row is toggleable as a whole; the Switch gets a null callback, so it only shows the state
 * and the row handles the tap.
 */
@Composable
fun SettingsContent(state: SettingsUiState, onReminderEnabledChange: (Boolean) -> Unit, onShowRoutesChange: (Boolean) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        ListItem(
            headlineContent = { Text(stringResource(R.string.show_routes)) },
            modifier = Modifier.toggleable(state.showRoutes, onValueChange = onShowRoutesChange),
            trailingContent = { Switch(state.showRoutes, null) },
        )
        ListItem(
            headlineContent = { Text(stringResource(R.string.daily_reminder)) },
            modifier = Modifier.toggleable(state.reminderEnabled, onValueChange = onReminderEnabledChange),
            supportingContent = { Text(stringResource(R.string.reminder_time, state.reminderHour, state.reminderMinute)) },
            trailingContent = { Switch(state.reminderEnabled, null) },
        )
    }
}

/**
 * Shows the level reached and whether today's daily puzzle is solved, both from viewModel.stats,
 * with no toolbar actions.
 */
@Composable
fun StatsPage(viewModel: ArrowsViewModel, onBack: () -> Unit) {
    // Reading .value here subscribes this composition, so new stats redraw the page.
    val (level, dailySolved) = viewModel.stats.collectAsState().value
    DetailScaffold(
        title = stringResource(R.string.stats),
        onBack = onBack,
        actions = {},
        scrollBehavior = appBarScrollBehavior(),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.level_reached, level))
            Text(stringResource(if (dailySolved) R.string.daily_solved else R.string.daily_open))
        }
    }
}
