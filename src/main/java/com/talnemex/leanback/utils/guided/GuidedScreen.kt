package com.talnemex.leanback.utils.guided

import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.GuidedAction
import rx.Single

/** A guided screen: a guidance text on one side, a list of actions on the other. */
interface GuidedScreen {
    val activity: FragmentActivity

    /** The shown action; setting one moves the selection to it. */
    var selectedAction: GuidedAction?

    fun setActions(actions: List<GuidedAction>)

    fun setGuidance(guidance: GuidanceData)

    /** Selects the action and gives the list focus. */
    fun focusAction(action: GuidedAction)

    /** Asks with a dialog: true for the positive button, false for the negative one or a cancel; null when the screen is closing. */
    fun showDialog(params: DialogParams): Single<Boolean>?

    /** Redraws the shown [action] after its title, description or state changed. */
    fun refreshAction(action: GuidedAction) {}
}

/** The guidance side of a guided screen. */
data class GuidanceData(
    val title: String,
    val description: CharSequence? = null
)

/** A question asked over a guided screen. Labels left null get OK and Cancel. */
data class DialogParams(
    val title: String,
    val message: CharSequence? = null,
    val positiveLabel: String? = null,
    val negativeLabel: String? = null
)

/** What a guided screen tells its view. */
interface GuidedView {
    fun onActionClick(action: GuidedAction)

    fun onActionFocus(action: GuidedAction?)
}
