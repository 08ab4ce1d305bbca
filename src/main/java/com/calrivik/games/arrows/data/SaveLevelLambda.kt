/*
 * Holds two coroutine bodies chosen by variant. Variant 0 writes a level into MutablePreferences
 * and resets the removed entries and the hearts. Variant 1 waits for one frame after another from
 * the context's MonotonicFrameClock until its scope stops being active. create builds a fresh
 * instance holding the receiver, invoke runs that instance from the start, and in variant 1 level
 * serves as the label that lets a resume continue the loop.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package com.calrivik.games.arrows.data

import androidx.compose.runtime.ExperimentalComposeApi
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.monotonicFrameClock
import androidx.datastore.preferences.core.MutablePreferences
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.isActive

/**
 * Variant 0 passes 2 to the superclass; variant 1 passes its level argument, which create always
 * sets to 2.
 */
class SaveLevelLambda(
    level: Int,
    completion: Continuation<Any?>?,
    val variant: Byte,
) : SuspendLambda(if (variant.toInt() == 1) level else 2, completion), Function2<Any?, Any?, Any?> {
    // The frame-loop variant uses this as its state label, which starts at 0.
    var level: Int = if (variant.toInt() == 1) 0 else level
    var receiver: Any? = null

    /**
     * The copy keeps the variant and takes value as its receiver; variant 0 also carries over the
     * level to save, so level 7 gives a copy that writes 7.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        when (variant.toInt()) {
            0 -> {
                val r = SaveLevelLambda(this.level, completion as Continuation<Any?>, 0)
                r.receiver = value
                r
            }
            else -> {
                val r = SaveLevelLambda(2, completion as Continuation<Any?>, 1)
                r.receiver = value
                r
            }
        }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        return when (variant.toInt()) {
            // Returns Unit whatever invokeSuspend yields; variant 1 instead returns that result,
            // which may be COROUTINE_SUSPENDED.
            0 -> {
                (create(p1 as MutablePreferences, p2 as Continuation<*>) as SaveLevelLambda)
                    .invokeSuspend(Result.success(unit))
                unit
            }
            else -> {
                (create(p1 as kotlinx.coroutines.CoroutineScope, p2 as Continuation<*>) as SaveLevelLambda)
                    .invokeSuspend(Result.success(unit))
            }
        }
    }

    @OptIn(ExperimentalComposeApi::class)
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit = Unit
        val unitOut: Any? = unit
        when (variant.toInt()) {
            0 -> {
                val content = this.receiver as MutablePreferences
                // A failed result is rethrown here, before any key is written.
                result.getOrThrow()
                content[ArrowsDataStore.LEVEL_KEY] = this.level
                // Saving a level clears the removed set and sets hearts back to 3.
                content[ArrowsDataStore.REMOVED_KEY] = emptySet()
                content[ArrowsDataStore.HEARTS_KEY] = 3
                return unitOut
            }
            else -> {
                val coroutineScope: kotlinx.coroutines.CoroutineScope
                // Label 0 is the first run and label 1 is a resume after a frame; any other label
                // means invokeSuspend ran without invoke.
                if (this.level != 0) {
                    if (this.level != 1) {
                        throw IllegalStateException(
                            "call to 'resume' before 'invoke' with coroutine",
                        )
                    }
                    coroutineScope = this.receiver as kotlinx.coroutines.CoroutineScope
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    coroutineScope = this.receiver as kotlinx.coroutines.CoroutineScope
                }
                while (coroutineScope.coroutineContext.isActive) {
                    val onFrame: (Long) -> Unit = { }
                    // Receiver and label are stored before the call, so a resume after the frame
                    // re-enters at label 1 with the same scope.
                    this.receiver = coroutineScope
                    this.level = 1
                    val clock = this.context.monotonicFrameClock
                    // Calls the suspending withFrameNanos directly with this continuation.
                    val withFrameNanos: suspend MonotonicFrameClock.((Long) -> Unit) -> Unit =
                        MonotonicFrameClock::withFrameNanos
                    @Suppress("UNCHECKED_CAST")
                    val res = (withFrameNanos as Function3<MonotonicFrameClock, Any?, Continuation<Any?>, Any?>)
                        .invoke(clock, onFrame, this)
                    val coroutine = CoroutineSingletons.COROUTINE_SUSPENDED
                    // If withFrameNanos finished without suspending, the loop goes straight on to
                    // wait for the next frame.
                    if (res === coroutine) {
                        return coroutine
                    }
                }
                // Reached only once the scope is no longer active.
                return unitOut
            }
        }
    }
}
