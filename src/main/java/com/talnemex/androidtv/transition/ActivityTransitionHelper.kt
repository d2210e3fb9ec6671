package com.talnemex.androidtv.transition

import android.app.Activity
import com.talnemex.androidtv.guided.GuidedScreenListener

/**
 * Holds back an activity's enter transition until its shared views are ready; a second start call
 * does nothing.
 */
class ActivityTransitionHelper(private val activity: Activity) : GuidedScreenListener {
    private var postponed = false

    override fun postponeTransition() {
        if (!postponed) {
            postponed = true
            activity.postponeEnterTransition()
        }
    }

    override fun startPostponedTransition() {
        if (postponed) {
            postponed = false
            activity.startPostponedEnterTransition()
        }
    }
}

/** An activity whose screens share its transition helper. */
interface ActivityTransitionHost {
    val transitionHelper: ActivityTransitionHelper
}
