/*
 * Holds a suspended MappedFlow.collect call's state: result keeps the resumed value, label is
 * flagged, and resuming reruns collect with no collector and this object. The suppressions allow
 * the internal ContinuationImpl and Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package com.calrivik.games.arrows.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class MappedFlowCollectContinuation(
    val collector: MappedFlow,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit flags a resume, and collect then gets this object as its
        // continuation.
        this.label = this.label or Int.MIN_VALUE
        return collector.collect(null, this)
    }
}
