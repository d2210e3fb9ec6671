package com.talnemex.leanback.utils.guided

import android.app.Activity
import androidx.leanback.widget.GuidedAction

/** Default handling of a clicked guided action that its view does not handle itself. */
object GuidedActionHandler {
    /** An action whose intent names a component or an action opens it; others do nothing. */
    fun handleClick(activity: Activity, action: GuidedAction) {
        val intent = action.intent ?: return
        if (intent.component != null || intent.action != null) {
            activity.startActivity(intent)
        }
    }
}
