package com.talnemex.activity

import com.talnemex.mvp.MvpHost
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.MvpPresenter

/**
 * The page container with a presenter and a view of its own: the view is made (and sets the content view)
 * in onCreate, the presenter when the view first attaches; both go with the activity.
 */
abstract class MvpPageContainerActivity<TPresenter : MvpPresenter<*>, TView> : PageContainerActivity(), MvpHost {
    private val delegate: MvpLifecycle<TPresenter, TView> by lazy { MvpLifecycle.create(this) { createMvpPresenter() } }

    protected val mvpPresenter: TPresenter? get() = delegate.presenter

    protected val mvpView: TView? get() = delegate.view

    protected abstract fun createMvpPresenter(): TPresenter

    protected abstract fun createMvpView(): TView

    /** Runs the task on the presenter now, or once it is made. */
    protected fun doWhenPresenterReady(task: TPresenter.() -> Unit) = delegate.runOnPresenter(task)

    override fun retainsPresenter(): Boolean = false

    /** The screen handles its start intent in its own onCreate. */
    override val handlesStartIntent: Boolean get() = false

    override fun createContent() = delegate.onCreate(createMvpView())

    override fun onDestroy() {
        super.onDestroy()
        delegate.onDestroy()
    }
}
