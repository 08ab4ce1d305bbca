/*
 * Resumes ArrowsDataStore.saveProgress: invokeSuspend records the result, ORs the sign bit into
 * label and re-enters saveProgress with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package com.calrivik.games.arrows.data

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SaveProgressContinuation(
    val dataStore: ArrowsDataStore,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = this.label or Int.MIN_VALUE
        // Every resume passes the same arguments, null, 0 and false.
        return dataStore.saveProgress(null, 0, false, this)
    }
}
