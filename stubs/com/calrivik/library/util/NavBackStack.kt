// Stands in for the maker's shared library (com.calrivik.library), which can't be had: only what the app calls.
package com.calrivik.library.util

import androidx.compose.runtime.mutableStateListOf

/** The pushed routes, last on top; a snapshot list, so the page shown follows it. */
class NavBackStack {
    @JvmField
    val backend = mutableStateListOf<Any>()

    fun add(route: Any) {
        backend.add(route)
    }
}
