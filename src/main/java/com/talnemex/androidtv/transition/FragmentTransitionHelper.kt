/*
 * Calls postponeEnterTransition on the fragment at most once until the next start, and calls
 * startPostponedEnterTransition only after a postpone. Repeated postpones and unmatched starts do
 * nothing.
 */
package com.talnemex.androidtv.transition

import androidx.fragment.app.Fragment
import com.talnemex.androidtv.guided.GuidedScreenListener

/** As ActivityTransitionHelper, for a fragment's enter transition. */
class FragmentTransitionHelper(private val fragment: Fragment) : GuidedScreenListener {
    /**
     * True between a postpone and its matching start.
     */
    private var postponed = false

    override fun postponeTransition() {
        if (!postponed) {
            postponed = true
            fragment.postponeEnterTransition()
        }
    }

    override fun startPostponedTransition() {
        if (postponed) {
            postponed = false
            fragment.startPostponedEnterTransition()
        }
    }
}
