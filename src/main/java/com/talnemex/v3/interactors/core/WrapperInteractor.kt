package com.talnemex.v3.interactors.core

import com.talnemex.incremental.list.interfaces.CanHandleScrollNearToEnd

/**
 * Holds an interactor made by [createInteractor] on first use; [resetWrapped] drops it so the next use makes
 * a fresh one. Scrolling near the end is passed on to it when it can handle that.
 */
abstract class WrapperInteractor<TInteractor>(private val createInteractor: () -> TInteractor) : CanHandleScrollNearToEnd {
    private var wrapped: TInteractor? = null

    protected fun getOrCreateWrappedInteractor(): TInteractor = wrapped ?: createInteractor().also { wrapped = it }

    protected fun resetWrapped() {
        wrapped = null
    }

    override fun handleScrollNearToEnd() {
        (wrapped as? CanHandleScrollNearToEnd)?.handleScrollNearToEnd()
    }
}
