/*
 * Deprecated fragment base that builds its MVP view in two steps: inflate the subclass layout as
 * the root view, then pass it to the subclass view factory.
 */
package com.talnemex.mvp

import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import android.view.View

import com.talnemex.mvp.view.ViewSource

@Deprecated("Use MvpFragmentBase class or bindMvp extension instead")
abstract class MvpFragment<TPresenter: IMvpPresenter<*>, TView>: MvpFragmentBase<TPresenter, TView>() {
    @LayoutRes
    protected abstract fun getLayoutRes(): Int
    protected abstract fun createMvpView(view: View, activity: FragmentActivity): TView

    /**
     * Final, so subclasses supply only the layout resource and the view factory.
     */
    final override fun createView(inflater: ViewSource, activity: FragmentActivity): TView {
        val view = inflater.inflateRootView(getLayoutRes())
        return createMvpView(view, activity)
    }
}
