/*
 * Adds view-facing helpers on top of MvpPresenterBase. Work that needs the view is either queued
 * while none is attached and replayed in onViewAttached, or run later on the main thread and
 * dropped if no view is there by then. Child presenters registered with bindChild have their views
 * looked up inside this presenter's view on each attach and are detached on each detach. The
 * coroutine helpers hand blocks to the inherited taskExecutor and switch them to the main
 * dispatcher.
 */
package com.talnemex.mvp

import android.content.Context
import android.content.res.Resources
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.mvp.tasks.ConflictResolvingStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class MvpPresenter<ViewContract>: MvpPresenterBase<ViewContract>() {
    private val applicationContextLazy = lazy {
        // Application object of the running process
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }
    protected val applicationContext: Context
        get() = applicationContextLazy.value
    private val resourcesLazy = lazy { applicationContext.resources }
    protected val appResources: Resources
        get() = resourcesLazy.value
    /**
     * Filled by withView while no view is attached; emptied after the replay in onViewAttached.
     */
    private val pendingWithView = ArrayList<ViewContract.() -> Unit>()

    protected val viewContract: ViewContract?
        get() = currentView

    protected fun isViewAttached() = currentView != null

    protected fun setUiActive(active: Boolean) {
        isActive = active
    }

    protected fun withView(task: ViewContract.() -> Unit) {
        viewContract?.task() ?: pendingWithView.add(task)
    }

    protected fun postWithView(task: ViewContract.() -> Unit) {
        // The view is read when the runnable runs, not when it is posted, so a task posted before
        // a detach is skipped.
        ThreadUtils.post(Runnable { viewContract?.task() })
    }

    /**
     * Like postWithView, the task is dropped rather than queued when no view is attached; the
     * caller suspends until it finishes on the main thread.
     */
    protected suspend fun suspendWithView(task: ViewContract.() -> Unit) {
        withContext(Dispatchers.Main) { viewContract?.task() }
    }

    /**
     * A PresenterAware view gets its presenter and the children get their views before pending
     * tasks replay, so those tasks can rely on both.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        viewContract?.also { view ->
            @Suppress("UNCHECKED_CAST")
            (view as? PresenterAware<Any>)?.presenter = this
            childBindings.forEach { it.updateChild(view) }
            pendingWithView.forEach { it(view) }
            pendingWithView.clear()
        }
    }

    override fun onViewDetached() {
        super.onViewDetached()
        // Children are detached before this view's own Detachable hook runs.
        childBindings.forEach { it.detachChild() }
        (viewContract as? Detachable)?.detach()
    }

    private val childBindings = ArrayList<ChildBinding<ViewContract, *, *>>()

    private class ChildBinding<ParentViewContract, ChildPresenter : MvpPresenter<ChildViewContract>, ChildViewContract>(
            private val presenter: ChildPresenter,
            private val findView: ParentViewContract.() -> ChildViewContract?
    ) {
        // A null parent, or findView returning null, hands null to the child's setView.
        fun updateChild(parentView: ParentViewContract?) {
            presenter.setView(parentView?.findView())
        }

        fun detachChild() {
            presenter.detach()
        }
    }

    /**
     * Only registers the child; its view is looked up at the next onViewAttached, not now.
     */
    protected fun <Presenter : MvpPresenter<ChildViewContract>, ChildViewContract>
            bindChild(childPresenter: Presenter, findView: ViewContract.() -> ChildViewContract?): Presenter {
        childBindings.add(ChildBinding(childPresenter, findView))
        return childPresenter
    }

    protected fun <Presenter : MvpPresenter<ChildViewContract>, ChildViewContract>
            bindPresenter(childPresenter: Presenter, findView: ViewContract.() -> ChildViewContract?): Presenter =
            bindChild(childPresenter, findView)

    protected fun <Presenter : MvpPresenter<ChildViewContract>, ChildViewContract>
            bindChildNoUi(childPresenter: Presenter): Presenter {
        // The type check runs at attach time, so a parent view that is not an
        // MvpViewContractChildHolder fails there with IllegalArgumentException rather than at
        // binding.
        return bindChild(childPresenter) {
            when (this) {
                is MvpViewContractChildHolder<*> -> this.childViewContract as? ChildViewContract?
                else -> throw IllegalArgumentException("View $this must inherit MvpViewContractChildHolder, to update embedded presenter for presentation without UI")
            }
        }
    }

    /**
     * Runs block on the main thread while this presenter lives; destroying it cancels the block. A new block under
     * the same [key] replaces the running one.
     */
    protected fun runWhilePresenterAlive(key: Any = Any(), block: suspend CoroutineScope.() -> Unit) =
        taskExecutor.launchAlive(key, ConflictResolvingStrategy.KEEP_LAST) {
            withContext(Dispatchers.Main) { block() }
        }

    /** Runs block on the main thread while this presenter lives; destroying it cancels the block. */
    protected fun launchInScope(block: suspend CoroutineScope.() -> Unit) =
        taskExecutor.launchAlive(Any(), ConflictResolvingStrategy.KEEP_LAST) {
            withContext(Dispatchers.Main) { block() }
        }
}
