/*
 * Base for view models that wrap an MVP presenter. Subclasses supply an MvpLifecycle delegate,
 * presenter is read through it and can be null, and the activity comes from the shared context.
 * The pause and resume hooks are empty, for subclasses to override.
 */
package com.talnemex.viewmodel

import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.view.ViewContext

abstract class MvpWrapperViewModelBase<TPresenter : MvpPresenter<*>, TView> protected constructor(context: ViewModelContextDeprecated) : ContextDependentViewModel(context), ContextDependentViewModel.LifecycleDependent, ViewContext {
    protected abstract val delegate: MvpLifecycle<TPresenter, TView>

    val presenter: TPresenter?
        get() = delegate.presenter

    override fun onPause() {}

    override fun onResume() {}

    override fun getActivity(): FragmentActivity = context.activity
}
