/*
 * Base for MVP leanback activities. onCreate sets the subclass's layout, builds the view and
 * attaches it to an MvpLifecycle, which creates the presenter through createPresenter. onDestroy
 * destroys that lifecycle.
 */
package com.talnemex.leanback.activity

import android.os.Bundle
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.MvpPresenter2

abstract class MvpLeanbackActivity<TPresenter : MvpPresenter2<*>, TView> : LeanbackActivity() {
    /**
     * lazy defers creating the lifecycle, and with it the presenter, until its first use.
     */
    private val lifecycleDelegate = lazy { MvpLifecycle<TPresenter, TView>(this, createPresenter = { createPresenter() }) }

    protected val presenter: TPresenter?
        get() = getMvpLifecycle().presenter

    protected val view: TView?
        get() = getMvpLifecycle().view

    private fun getMvpLifecycle() = lifecycleDelegate.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())

        val createdView = createView()
        // createView runs after setContentView, so its findViewById calls can reach the inflated
        // views.
        getMvpLifecycle().attachView(createdView)
    }

    override fun onDestroy() {
        super.onDestroy()
        getMvpLifecycle().destroy()
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun createPresenter(): TPresenter

    protected abstract fun createView(): TView
}
