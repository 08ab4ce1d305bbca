// Stands in for the maker's shared library (com.calrivik.library), which can't be had: only what the app calls.
package com.calrivik.library.ui.game

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** The game page's top bar actions: settings and stats. */
@Composable
fun GameTopBarActions(onSettings: () -> Unit, onStats: () -> Unit) {
    IconButton(onClick = onStats) { Icon(Icons.Default.Star, contentDescription = "Stats") }
    IconButton(onClick = onSettings) { Icon(Icons.Default.Settings, contentDescription = "Settings") }
}
