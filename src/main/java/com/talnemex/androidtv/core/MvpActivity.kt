/*
 * Activity that ties a presenter and view to its lifecycle through an MvpLifecycle delegate. The
 * delegate is created lazily with this activity as host and createPresenter as the factory. It
 * receives the view created in onCreate and is told in onDestroy.
 */
package com.talnemex.androidtv.core

import android.os.Bundle
import com.talnemex.mvp.MvpHost
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.MvpPresenter

abstract class MvpActivity<TPresenter : MvpPresenter<*>, TView>: AndroidTvActivity(), MvpHost {

    private val delegate:MvpLifecycle<TPresenter,TView> by lazy { MvpLifecycle.create(this) { createPresenter() } }

    protected fun runOnPresenter(task:TPresenter.()-> Unit) {
        delegate.runOnPresenter(task)
    }

    /**
     * The non-null assertion throws if the delegate holds no presenter, for example before
     * onCreate.
     */
    protected val presenter: TPresenter
        get() = delegate.presenter!!

    protected val view: TView
        get() = delegate.view!!

    protected abstract fun createPresenter(): TPresenter

    protected abstract fun createView(): TView

    /**
     * Always reports to the host contract that the presenter is not retained.
     */
    override fun retainsPresenter(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // createView runs after super.onCreate, so subclasses can use state that is set up there.
        val createdView = createView()
        delegate.onCreate(createdView)
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.onDestroy()
    }
}
