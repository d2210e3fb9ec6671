/*
 * Attaches an MVP view built by createView, passing itself as the GuidedStepsHost, and the view
 * then pushes framework GuidedStepFragments through showStep. The presenter comes lazily from
 * MvpLifecycle, which is destroyed in onDestroy. Steps go through the platform fragmentManager,
 * the one that android.app-based GuidedStepFragment uses.
 */
package com.talnemex.leanback.activity

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.leanback.app.GuidedStepFragment
import com.talnemex.leanback.utils.guided.GuidedStepsHost
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.MvpPresenter2

/**
 * An activity whose view leads the user through guided steps: the first step shown is the root,
 * each later one is pushed on the back stack.
 */
abstract class GuidedStepActivity<TPresenter : MvpPresenter2<*>, TView> : AppCompatActivity(), GuidedStepsHost {

    /**
     * Lazy, so the abstract createPresenter is not called while the object is still being
     * constructed.
     */
    private val lifecycleDelegate = lazy { MvpLifecycle<TPresenter, TView>(this, createPresenter = { createPresenter() }) }

    protected val presenter: TPresenter?
        get() = lifecycleDelegate.value.presenter

    protected val view: TView?
        get() = lifecycleDelegate.value.view

    override val activity: Activity
        get() = this

    protected abstract fun createPresenter(): TPresenter

    protected abstract fun createView(guidedStepsHost: GuidedStepsHost): TView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleDelegate.value.attachView(createView(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleDelegate.value.destroy()
    }

    override fun showStep(step: GuidedStepFragment) {
        // The first step becomes the root in android.R.id.content, off the back stack. Each later
        // step is added onto the back stack, so back returns to the step before it.
        if (GuidedStepFragment.getCurrentGuidedStepFragment(fragmentManager) == null) {
            GuidedStepFragment.addAsRoot(this, step, android.R.id.content)
        } else {
            GuidedStepFragment.add(fragmentManager, step)
        }
    }
}
