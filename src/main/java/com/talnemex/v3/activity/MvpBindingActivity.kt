/*
 * Base for screens whose view is a data-binding model: createMvpView inflates the subclass's
 * layout, asks the subclass for its view with this activity as the ViewContext, and binds that
 * view as MODEL.
 */
package com.talnemex.v3.activity

import android.app.Activity
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.annotation.LayoutRes
import com.talnemex.mvp.MvpPresenter
import com.talnemex.utils.BRJava
import com.talnemex.v3.view.ViewContext

abstract class MvpBindingActivity<TPresenter : MvpPresenter<TView>, TView> : MvpActivity<TPresenter, TView>(), ViewContext {
    override fun createMvpView(): TView {
        val binding: ViewDataBinding = DataBindingUtil.setContentView(this, getLayoutRes())
        val view = createBindableView(this)
        // setVariable returns false if the layout declares no such variable; that result is
        // ignored here.
        binding.setVariable(BRJava.MODEL, view)
        return view
    }

    @LayoutRes
    protected abstract fun getLayoutRes(): Int

    protected abstract fun createBindableView(viewContext: ViewContext): TView

    override fun getActivity(): Activity = this
}
