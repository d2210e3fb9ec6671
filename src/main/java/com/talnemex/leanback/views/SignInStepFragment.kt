package com.talnemex.leanback.views

import android.os.Bundle
import androidx.leanback.app.GuidedStepFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction

/** The guided step of a sign-in form: a guidance side and the actions its view gives it. */
class SignInStepFragment : GuidedStepFragment() {

    interface Callbacks {
        fun onActionClicked(action: GuidedAction)

        /** The user finished editing an input action; its title holds the text. */
        fun onActionEdited(action: GuidedAction)
    }

    var callbacks: Callbacks? = null
    var guidanceTitle: String = ""
    var guidanceDescription: CharSequence? = null
        set(value) {
            field = value
            guidanceStylist?.descriptionView?.text = value
        }
    var initialActions: List<GuidedAction> = emptyList()

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance =
        GuidanceStylist.Guidance(guidanceTitle, guidanceDescription?.toString(), null, null)

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.addAll(initialActions)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        callbacks?.onActionClicked(action)
    }

    override fun onGuidedActionEditedAndProceed(action: GuidedAction): Long {
        callbacks?.onActionEdited(action)
        return GuidedAction.ACTION_ID_CURRENT
    }

    override fun onGuidedActionEditCanceled(action: GuidedAction) {
        callbacks?.onActionEdited(action)
    }

    /** Redraws an action after its title, description or state changed. */
    fun refreshAction(action: GuidedAction) {
        val position = findActionPositionById(action.id)
        if (position >= 0) {
            notifyActionChanged(position)
        }
    }
}
