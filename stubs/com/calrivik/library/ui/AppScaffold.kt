// Stands in for the maker's shared library (com.calrivik.library), which can't be had: only what the app calls.
package com.calrivik.library.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll

enum class AppBarAlignment { Start, Center }

@Composable
fun appBarScrollBehavior(): TopAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()

/** A page with a top bar (title, actions) over its content. */
@Composable
fun AppScaffold(
    title: @Composable () -> Unit,
    alignment: AppBarAlignment,
    actions: @Composable RowScope.() -> Unit,
    scrollBehavior: TopAppBarScrollBehavior,
    navigationIcon: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            if (alignment == AppBarAlignment.Center) {
                CenterAlignedTopAppBar(title, navigationIcon = navigationIcon, actions = actions, scrollBehavior = scrollBehavior)
            } else {
                TopAppBar(title, navigationIcon = navigationIcon, actions = actions, scrollBehavior = scrollBehavior)
            }
        },
    ) { padding -> Box(Modifier.padding(padding)) { content() } }
}

/** A page below the main one: its title and a back arrow. */
@Composable
fun DetailScaffold(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit,
    scrollBehavior: TopAppBarScrollBehavior,
    content: @Composable () -> Unit,
) {
    AppScaffold(
        title = { Text(title) },
        alignment = AppBarAlignment.Start,
        actions = actions,
        scrollBehavior = scrollBehavior,
        navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") } },
        content = content,
    )
}
