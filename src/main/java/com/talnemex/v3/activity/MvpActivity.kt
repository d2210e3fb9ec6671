package com.talnemex.v3.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talnemex.mvp.MvpHost
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.MvpPresenter

/**
 * The phone's activity with a presenter and a view: the view is made in onCreate, the presenter when the
 * view first attaches; both go with the activity.
 */
abstract class MvpActivity<TPresenter : MvpPresenter<*>, TView> : AppCompatActivity(), MvpHost {
    private val delegate: MvpLifecycle<TPresenter, TView> by lazy { MvpLifecycle.create(this) { createMvpPresenter() } }

    protected val mvpPresenter: TPresenter? get() = delegate.presenter

    protected val mvpView: TView? get() = delegate.view

    /** The extras the activity was started with; empty when it got none. */
    val argumentsSafe: Bundle get() = intent?.extras ?: Bundle()

    protected abstract fun createMvpPresenter(): TPresenter

    protected abstract fun createMvpView(): TView

    /** Runs the task on the presenter now, or once it is made. */
    protected fun doWhenPresenterReady(task: TPresenter.() -> Unit) = delegate.runOnPresenter(task)

    /** As the support library's activity typed it, so the screens hand their views on as they are. */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T

    override fun retainsPresenter(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.onCreate(createMvpView())
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.onDestroy()
    }
}
