/*
 * Hosts a guided screen as a step of a FragmentsFlowActivity. createMvpView wraps the layout root
 * in a GuidedScreenHolder with a fragment transition helper, and the subclass builds the MVP view
 * in createGuidedView. Closing the screen ends the whole flow instead of leaving only this
 * fragment. onCreate uses guided_enter for entering and re-entering, and the platform fade for
 * exit and return.
 */
package com.talnemex.androidtv.guided

import android.os.Bundle
import android.transition.TransitionInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.leanback.R
import com.talnemex.androidtv.transition.FragmentTransitionHelper
import com.talnemex.androidtv.core.FragmentsFlowActivity
import com.talnemex.mvp.MvpFragment
import com.talnemex.mvp.MvpPresenter

abstract class GuidedScreenFragment<TPresenter : MvpPresenter<*>, TView : Any> :
    MvpFragment<TPresenter, TView>() {
    override fun getLayoutRes(): Int = R.layout.guided_screen

    /**
     * Final so that subclasses supply their view through createGuidedView and always get the
     * prepared holder.
     */
    final override fun createMvpView(view: View, activity: FragmentActivity): TView {
        val layout = view.findViewById<View>(R.id.root)
        // The unchecked cast throws ClassCastException when the host activity is not a
        // FragmentsFlowActivity.
        val flowActivity = activity as FragmentsFlowActivity
        val helper = FragmentTransitionHelper(this)
        return createGuidedView(activity, GuidedScreenHolder(layout, helper, flowActivity, onClose = {
            flowActivity.finishFlow()
        }))
    }

    abstract fun createGuidedView(
        activity: FragmentActivity,
        holder: GuidedScreenHolder
    ): TView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each property inflates its own transition object instead of sharing one instance between
        // enter and reenter.
        enterTransition =
            TransitionInflater.from(context)
                .inflateTransition(R.transition.guided_enter)
        reenterTransition =
            TransitionInflater.from(context)
                .inflateTransition(R.transition.guided_enter)
        exitTransition =
            TransitionInflater.from(context)
                .inflateTransition(android.R.transition.fade)
        returnTransition =
            TransitionInflater.from(context)
                .inflateTransition(android.R.transition.fade)
    }
}
