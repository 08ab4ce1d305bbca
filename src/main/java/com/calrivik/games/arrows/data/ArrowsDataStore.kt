/*
 * Persists the game's level, mode, per-puzzle progress, route display and reminder settings in one
 * Preferences DataStore named "arrows", and exposes each as a Flow. Every read flow comes from
 * mapped, which wraps the store's data in a MappedFlow. On collection, each Preferences snapshot
 * goes through MappingCollector to pick out the value, then through DistinctCollector to drop
 * repeats. Writers run DataStore.edit. Some are ordinary suspend functions; others take a
 * Continuation explicitly, call edit through stored function references, and on re-entry report
 * the stored outcome through resumed. Reads and writes share the companion's keys.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.calrivik.games.arrows.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.time.LocalDate
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Property delegate on Context, so every ArrowsDataStore in the process reads and writes the same
 * "arrows" preferences file.
 */
val Context.dataStore by preferencesDataStore("arrows")

/** Stored as a string set of ints (DataStore has no IntSet primitive). */
fun Set<String>?.toIds(): Set<Int> = this?.mapNotNullTo(LinkedHashSet()) { it.toIntOrNull() } ?: emptySet()

/** The game's stored progress and settings: flows to read them, writers to change them. */
class ArrowsDataStore(private val context: Context) {
    // An unset level reads as 1.
    val level: Flow<Int> = mapped { it[LEVEL_KEY] ?: 1 }
    // An unset mode reads as LEVELS. A stored name that matches no GameMode constant makes valueOf
    // throw while the flow is being collected.
    val mode: Flow<GameMode> = mapped { it[MODE_KEY]?.let(GameMode::valueOf) ?: GameMode.LEVELS }
    // Cleared ids and hearts of the level, and of the daily puzzle while its stored date is today.
    val levelProgress: Flow<Pair<Set<Int>, Int>> = mapped { it[REMOVED_KEY].toIds() to (it[HEARTS_KEY] ?: 3) }
    // When the stored date is missing or from another day, this yields nothing cleared and 3
    // hearts. The old daily keys stay stored until saveProgress writes them again with daily set.
    val dailyProgress: Flow<Pair<Set<Int>, Int>> = mapped {
        if (it[DAILY_DATE_KEY] == today()) it[DAILY_REMOVED_KEY].toIds() to (it[DAILY_HEARTS_KEY] ?: 3) else emptySet<Int>() to 3
    }
    val showRoutes: Flow<Boolean> = mapped { it[SHOW_ROUTES_KEY] ?: false }
    val reminderEnabled: Flow<Boolean> = mapped { it[REMINDER_KEY] ?: false }
    // Reads as 1080 minutes when unset.
    val reminderMinutes: Flow<Long> = mapped { it[REMINDER_MINUTES_KEY] ?: DEFAULT_REMINDER_MINUTES }

    // Unchecked cast: MappedFlow is typed Flow<Any?>, and the caller's T is trusted to match what
    // transform returns.
    private fun <T> mapped(transform: (Preferences) -> T) = MappedFlow(context.dataStore.data, transform) as Flow<T>

    suspend fun saveLevel(level: Int) {
        context.dataStore.edit(SaveLevelLambda(level, null, 0) as suspend (MutablePreferences) -> Unit)
    }

    suspend fun setReminderEnabled(enabled: Boolean) {
        context.dataStore.edit { it[REMINDER_KEY] = enabled }
    }

    // Selects the level keys or the daily keys. Ids are stored as strings, so {3, 7} becomes {"3",
    // "7"}, which toIds turns back into ints. A daily save also stamps today's date so
    // dailyProgress accepts it. A null removed set throws.
    fun saveProgress(removed: Set<Int>?, hearts: Int, daily: Boolean, continuation: Continuation<Any?>): Any? {
        // Re-entry after suspension: the call returns the stored result through resumed instead of
        // editing again.
        if (continuation is SaveProgressContinuation && continuation.label and Int.MIN_VALUE != 0) return resumed(continuation.result)
        return edit(SaveProgressContinuation(this, continuation as ContinuationImpl).apply { label = 1 }) {
            it[if (daily) DAILY_REMOVED_KEY else REMOVED_KEY] = removed!!.mapTo(HashSet()) { id -> id.toString() }
            it[if (daily) DAILY_HEARTS_KEY else HEARTS_KEY] = hearts
            if (daily) it[DAILY_DATE_KEY] = today()
        }
    }

    // Stores the enum's name, which the mode flow reads back with valueOf. A null mode throws.
    fun setGameMode(mode: GameMode?, continuation: Continuation<Any?>): Any? {
        if (continuation is SetGameModeContinuation && continuation.label and Int.MIN_VALUE != 0) return resumed(continuation.result)
        return edit(SetGameModeContinuation(this, continuation as ContinuationImpl).apply { label = 1 }) { it[MODE_KEY] = mode!!.name }
    }

    fun setShowRoutes(show: Boolean, continuation: Continuation<Any?>): Any? {
        if (continuation is SetShowRoutesContinuation && continuation.label and Int.MIN_VALUE != 0) return resumed(continuation.result)
        return edit(SetShowRoutesContinuation(this, continuation as ContinuationImpl).apply { label = 1 }) { it[SHOW_ROUTES_KEY] = show }
    }

    // Runs DataStore.edit through editRef and passes COROUTINE_SUSPENDED through unchanged. Any
    // other return, which is the updated Preferences, is replaced by Unit.
    private fun edit(continuation: Continuation<Any?>, transform: suspend (MutablePreferences) -> Unit): Any? {
        val result = (editRef as Function3<DataStore<Preferences>, Any?, Continuation<Any?>, Any?>).invoke(context.dataStore, transform, continuation)
        return if (result === COROUTINE_SUSPENDED) result else Unit
    }

    companion object {
        val LEVEL_KEY = intPreferencesKey("level")
        val REMOVED_KEY = stringSetPreferencesKey("removed")
        val HEARTS_KEY = intPreferencesKey("hearts")
        val DAILY_DATE_KEY = stringPreferencesKey("daily_date")
        val DAILY_REMOVED_KEY = stringSetPreferencesKey("daily_removed")
        val DAILY_HEARTS_KEY = intPreferencesKey("daily_hearts")
        val MODE_KEY = stringPreferencesKey("mode")
        val SHOW_ROUTES_KEY = booleanPreferencesKey("show_routes")
        val REMINDER_KEY = booleanPreferencesKey("reminder")
        val REMINDER_MINUTES_KEY = longPreferencesKey("reminder_minutes")
        const val DEFAULT_REMINDER_MINUTES = 18 * 60L

        /**
         * ISO date such as yyyy-MM-dd from the system clock and default zone, so the daily puzzle
         * rolls over at local midnight.
         */
        fun today(): String = LocalDate.now().toString()
    }
}

/** A flow of one stored value: collects the preferences through a MappingCollector. */
class MappedFlow(private val upstream: Flow<Preferences>, private val transform: (Preferences) -> Any?) : Flow<Any?> {
    /**
     * Bridges the suspend collect to the raw overload below, passing it the caller's continuation.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        suspendCoroutineUninterceptedOrReturn<Any?> { collect(collector, it) }
    }

    @JvmName("collectRaw")
    fun collect(collector: FlowCollector<Any?>?, continuation: Continuation<Any?>): Any? {
        if (continuation is MappedFlowCollectContinuation && continuation.label and Int.MIN_VALUE != 0) return resumed(continuation.result)
        // Each collect builds a fresh DistinctCollector, so one collector's history never
        // suppresses another's first value.
        val emitter = MappingCollector(DistinctCollector(collector!!), transform)
        return (collectRef as Function3<Flow<Preferences>, Any?, Continuation<Any?>, Any?>)
            .invoke(upstream, emitter, MappedFlowCollectContinuation(this, continuation).apply { label = 1 })
    }
}

/** Maps each stored Preferences to the flow's value. */
class MappingCollector(private val downstream: DistinctCollector, private val transform: (Preferences) -> Any?) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        suspendCoroutineUninterceptedOrReturn<Any?> { emit(value, it) }
    }

    @JvmName("emitRaw")
    fun emit(value: Any?, continuation: Continuation<Any?>): Any? {
        if (continuation is MappingEmitContinuation && continuation.label and Int.MIN_VALUE != 0) return resumed(continuation.result)
        // Applies transform to the snapshot and hands the result to the DistinctCollector's raw
        // emit.
        return downstream.emit(transform(value as Preferences), MappingEmitContinuation(this, continuation).apply { label = 1 })
    }
}

/** Hands on a value only when it differs from the last, so a write to another key rebuilds nothing. */
class DistinctCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    /**
     * Starts as null, so a first value of null would be dropped like a repeat.
     */
    private var last: Any? = null

    override suspend fun emit(value: Any?) {
        suspendCoroutineUninterceptedOrReturn<Any?> { emit(value, it) }
    }

    @JvmName("emitRaw")
    fun emit(value: Any?, continuation: Continuation<Any?>): Any? {
        if (continuation is DistinctEmitContinuation && continuation.label and Int.MIN_VALUE != 0) return resumed(continuation.result)
        // Compared with equals. Pairs and sets compare by content, so an edit that leaves the same
        // ids and hearts emits nothing.
        if (value == last) return Unit
        last = value
        return (emitRef as Function3<FlowCollector<Any?>, Any?, Continuation<Any?>, Any?>)
            .invoke(downstream, value, DistinctEmitContinuation(this, continuation).apply { label = 1 })
    }
}

/**
 * These references are cast to Function3 at their call sites, with the continuation as the last
 * argument. This lets the raw overloads above call suspend members while managing their own
 * continuation.
 */
private val editRef: suspend DataStore<Preferences>.(suspend (MutablePreferences) -> Unit) -> Preferences = DataStore<Preferences>::edit
private val collectRef: suspend Flow<Preferences>.(FlowCollector<Preferences>) -> Unit = Flow<Preferences>::collect
private val emitRef: suspend FlowCollector<Any?>.(Any?) -> Unit = FlowCollector<Any?>::emit

/**
 * Rethrows the exception held by a failed result; a successful result's value is discarded.
 */
private fun resumed(result: Any?): Any? {
    (result as? Result.Failure)?.let { throw it.exception }
    return Unit
}
