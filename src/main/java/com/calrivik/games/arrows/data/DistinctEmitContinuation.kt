/*
 * Holds a suspended DistinctCollector.emit call's state: result keeps the resumed value, label is
 * flagged, and resuming reruns emit with no value and this object. The suppressions allow the
 * internal ContinuationImpl and Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package com.calrivik.games.arrows.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DistinctEmitContinuation(val collector: DistinctCollector, completion: Continuation<Any?>?) :
        ContinuationImpl(completion) {
    public var result: Any? = null

    public var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit tells emit that this call resumes its own continuation rather than
        // starting a fresh one.
        this.label = this.label or Int.MIN_VALUE
        return collector.emit(null, this)
    }
}
