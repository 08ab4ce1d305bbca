/*
 * Wires the view model to the game and settings screens: ArrowsGamePage and SettingsPage collect
 * its flows and build callbacks, while ArrowsGameScreen and SettingsScreen only draw what they are
 * given. Turning the reminder on first asks for notification permission where Android requires it,
 * then stores the choice and schedules the alarm through the view model.
 */
package com.calrivik.games.arrows.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.calrivik.games.arrows.R
import com.calrivik.games.arrows.data.GameMode
import com.calrivik.games.arrows.platform.ArrowsGameActions
import com.calrivik.games.arrows.platform.ArrowsUiState
import com.calrivik.games.arrows.platform.ArrowsViewModel
import com.calrivik.games.arrows.platform.SettingsUiState
import com.calrivik.library.ui.AppBarAlignment
import com.calrivik.library.ui.AppScaffold
import com.calrivik.library.ui.DetailScaffold
import com.calrivik.library.ui.appBarScrollBehavior
import com.calrivik.library.ui.game.GameTopBarActions
import com.calrivik.library.util.NavBackStack

/**
 * The view model itself serves as the game actions; the Settings and Stats buttons open those
 * pages, as the test's clicks show.
 */
@Composable
fun ArrowsGamePage(backStack: NavBackStack, viewModel: ArrowsViewModel) {
    // Each new UI state emitted by the view model recomposes the game screen.
    val state by viewModel.uiState.collectAsState()
    // ArrowsGameScreen takes plain state and callbacks, so it can be drawn without a view model.
    ArrowsGameScreen(
        state = state,
        actions = viewModel,
        onSettings = ArrowsGamePageNavigation(backStack, 0)::invoke,
        onStats = ArrowsGamePageNavigation(backStack, 1)::invoke,
    )
}

// ── Stateless UI ───────────────────────────────────────────────

@Composable
fun ArrowsGameScreen(
    state: ArrowsUiState,
    actions: ArrowsGameActions,
    onSettings: () -> Unit,
    onStats: () -> Unit,
) {
    // isDaily is worked out once here and handed to the body.
    val isDaily = state.mode == GameMode.DAILY
    AppScaffold(
        title = { GameTopBarTitle(state, actions) },
        alignment = AppBarAlignment.Center,
        actions = {
            GameTopBarActions(
                onSettings = onSettings,
                onStats = onStats,
            )
        },
        scrollBehavior = appBarScrollBehavior(),
        content = {
            GameMainContent(isDaily, state, actions)
        }
    )
}

// ── Settings ───────────────────────────────────────────────────
@Composable
fun SettingsPage(viewModel: ArrowsViewModel, onBack: () -> Unit) {
    // Only showRoutes is taken from the game state; the reminder values come from their own flows.
    val state by viewModel.uiState.collectAsState()
    val reminderEnabled by viewModel.reminderEnabled.collectAsState()
    val reminderMinutes by viewModel.reminderMinutesOfDay.collectAsState()

    // Kept across recompositions so the launcher callback and the request lambda share one
    // instance.
    val onPermissionResult: (Boolean) -> Unit = remember { { _: Boolean -> } }
    val context = LocalContext.current
    // A grant is reported only if app-level notifications are also enabled, because the permission
    // alone does not let notifications show when the user has switched them off in system
    // settings.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onPermissionResult(granted && NotificationManagerCompat.from(context).areNotificationsEnabled())
    }
    // Skips the system dialog when the permission is already held and reports success directly.
    val requestNotificationPermission = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            onPermissionResult(true)
        } else {
            // Otherwise the system dialog opens, and its answer arrives in the launcher callback
            // above.
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Splits minutes of the day into hour and minute, so 1230 becomes 20 and 30.
    SettingsScreen(
        state = SettingsUiState(
            state.showRoutes,
            reminderEnabled,
            (reminderMinutes / 60).toInt(),
            (reminderMinutes % 60).toInt(),
        ),
        actions = ArrowsSettingsActions(viewModel, requestNotificationPermission),
        onBack = onBack,
    )
}

/**
 * Stateless: the toggles call straight into actions, and the back arrow calls onBack.
 */
@Composable
fun SettingsScreen(
    state: SettingsUiState,
    actions: ArrowsSettingsActions,
    onBack: () -> Unit,
) {
    DetailScaffold(
        title = stringResource(R.string.settings),
        onBack = onBack,
        actions = {},
        scrollBehavior = appBarScrollBehavior(),
    ) {
        SettingsContent(
            state = state,
            onReminderEnabledChange = { actions.setReminderEnabled(it) },
            onShowRoutesChange = { actions.setShowRoutes(it) },
        )
    }
}

/**
 * Bundles the view model with the permission request, so the settings screen can trigger the
 * request without needing a Context.
 */
class ArrowsSettingsActions(
    private val viewModel: ArrowsViewModel,
    private val requestNotificationPermission: () -> Unit,
) {
    /**
     * Turning the reminder off skips the permission request.
     */
    fun setReminderEnabled(enabled: Boolean) {
        // Notification permission has to be requested at runtime from Android 13 on
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission()
        }
        // The setting is stored right away, whatever the permission dialog later answers.
        viewModel.setReminderEnabled(enabled)
    }

    /**
     * Show-routes needs no permission and passes straight through.
     */
    fun setShowRoutes(show: Boolean) {
        viewModel.setShowRoutes(show)
    }
}
