/*
 * Hosts the whole app in one Compose tree, where a shared view model and a back stack of routes
 * decide which page shows. Pushing Route.Settings or Route.GameCenter opens the settings or stats
 * page, and popping returns to the game page.
 */
package com.calrivik.games.arrows

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calrivik.games.arrows.platform.ArrowsViewModel
import com.calrivik.games.arrows.ui.ArrowsGamePage
import com.calrivik.games.arrows.ui.SettingsPage
import com.calrivik.games.arrows.ui.StatsPage
import com.calrivik.library.util.NavBackStack

/** The app's start: the page on top of the back stack, the game page when nothing is pushed. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // viewModel keeps one instance for the activity, and the lambda builds it with the
            // application only on first use.
            val viewModel = viewModel { ArrowsViewModel(application) }
            val backStack = remember { NavBackStack() }
            // The trailing Unit makes back a () -> Unit, the type the pages' onBack takes; popping
            // an empty stack does nothing.
            val back = { backStack.backend.removeLastOrNull(); Unit }
            // Enabled only while a page is pushed, so on the bare game page back goes to the
            // system.
            BackHandler(backStack.backend.isNotEmpty(), back)
            MaterialTheme {
                when (backStack.backend.lastOrNull()) {
                    is Route.Settings -> SettingsPage(viewModel, back)
                    is Route.GameCenter -> StatsPage(viewModel, back)
                    else -> ArrowsGamePage(backStack, viewModel)
                }
            }
        }
    }
}
