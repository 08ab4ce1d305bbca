package com.calrivik.games.arrows.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Kept top-level so every Context shares one DataStore instance for the file.
 */
val Context.dataStore by preferencesDataStore("arrows")

/** Stored as a string set of ints (DataStore has no IntSet primitive). */
fun Set<String>?.toIds(): Set<Int> = this?.mapNotNullTo(LinkedHashSet()) { it.toIntOrNull() } ?: emptySet()
