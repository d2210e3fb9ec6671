/*
 * Base for data-bound MVP views. The view itself is an Observable through a delegated
 * BaseObservable, and isUiVisible follows presenter attachment so bindings can react to it.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.databinding.BaseObservable
import android.databinding.Observable
import android.databinding.ObservableBoolean
import android.support.annotation.CallSuper
import android.support.annotation.StringRes
import com.talnemex.mvp.MvpView

open class ObservableView<out TPresenter : Any>(private val viewContext: ViewContext) : MvpView<TPresenter>(), Observable by BaseObservable() {
    /**
     * Starts false, so bound UI counts as hidden until the first attach.
     */
    val isUiVisible = ObservableBoolean(false)
    val activity: Activity?
        get() = viewContext.activity

    fun getString(@StringRes res: Int): String = resources.getString(res)

    /**
     * Overrides must call super, or isUiVisible stops tracking attachment.
     */
    @CallSuper
    override fun onPresenterAttached() {
        super.onPresenterAttached()
        isUiVisible.set(true)
    }

    @CallSuper
    override fun onPresenterDetached() {
        super.onPresenterDetached()
        isUiVisible.set(false)
    }
}

/** The attached presenter, as the bound views ask for it; null while none is attached. */
fun <TPresenter : Any> ObservableView<TPresenter>.getPresenter(): TPresenter? = presenter
