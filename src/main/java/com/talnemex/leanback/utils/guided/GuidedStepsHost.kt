package com.talnemex.leanback.utils.guided

import android.app.Activity
import androidx.leanback.app.GuidedStepFragment

/** An activity that shows a flow of guided steps; back pops the last one. */
interface GuidedStepsHost {
    val activity: Activity

    /** Shows the step over the current one (the first one as the root). */
    fun showStep(step: GuidedStepFragment)
}
