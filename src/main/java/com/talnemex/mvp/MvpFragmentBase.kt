package com.talnemex.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.view.ViewBuilder
import com.talnemex.mvp.view.ViewSource

/**
 * A base class for any Fragment which has MVP lifecycle
 * Lifecycle order:
 * createRootView -> createView -> clearView
 * The presenter is created by createPresenter when the view is attached for the first time
 *
 * @param TPresenter is a presenter class which handle UI
 * @param TView is UI component contract
 */
abstract class MvpFragmentBase<TPresenter : MvpPresenterContract<*>, TView> : Fragment() {
    /**
     * Built on first access, which is when the lifecycle observer is registered. The presenter
     * still comes from createPresenter only once a view first attaches.
     */
    protected open val mvpLifecycle: MvpLifecycle<TPresenter, TView> by lazy {
        MvpLifecycle.withFragmentLifecycle<TPresenter, TView>(this, createPresenter = ::createPresenter)
    }

    val presenter
        get() = mvpLifecycle.presenter

    /**
     * Update any change through lifecycle set active/inactive
     */
    private fun updateActive() = mvpLifecycle.setHidden(isHidden || !userVisibleHint)

    protected abstract fun createPresenter(): TPresenter

    protected abstract fun createView(viewSource: ViewSource, activity: FragmentActivity): TView

    protected open fun createRootView(inflater: LayoutInflater) = ViewBuilder(inflater)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without an activity no view contract is built and an empty View is returned, so nothing
        // attaches to the presenter.
        return activity?.let {
            // setView runs before build(), so the contract may already be attached when the root
            // view is produced.
            createRootView(inflater).also { viewBuilder ->
                mvpLifecycle.setView(createView(viewBuilder, it))
            }.build()
        } ?: View(inflater.context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view contract so the presenter holds nothing from the destroyed view.
        mvpLifecycle.clearView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hidden or not user-visible both count as hidden, and either one detaches the presenter.
        updateActive()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateActive()
    }
}
