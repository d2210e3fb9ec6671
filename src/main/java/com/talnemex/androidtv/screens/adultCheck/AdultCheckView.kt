/*
 * Shows a yes/no question about an age limit on a guided screen and forwards the chosen answer to
 * the presenter. It can also finish the activity, with an OK or canceled result when an answer is
 * given.
 */
package com.talnemex.androidtv.screens.adultCheck

import android.app.Activity
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView

class AdultCheckView(
    private val holder: GuidedScreenHolder,
    private val activity: Activity
) : MvpView<AdultCheckPresenter>() {

    /**
     * Both actions are built once and reused on every call to showLimitationQuestion; with no
     * presenter attached, a click does nothing.
     */
    private val noAction = GuidedAction.Simple(
        title = activity.resources.getString(R.string.no),
        onClick = { presenter?.onAnswer(false) }
    )
    private val yesAction = GuidedAction.Simple(
        title = activity.resources.getString(R.string.yes),
        onClick = { presenter?.onAnswer(true) }
    )

    /**
     * The limit fills the placeholder in the question string, for example 18, and No is listed
     * before Yes.
     */
    fun showLimitationQuestion(limit: Int) {
        holder.setContent(
            subtitle = activity.getString(R.string.adult_limitation_video_question, limit)
        )
        holder.setActions(listOf(noAction, yesAction))
    }

    /** Closes with RESULT_OK when the viewer said to be of age, else RESULT_CANCELED. */
    fun close(adult: Boolean) {
        activity.setResult(if (adult) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        close()
    }

    fun close() {
        // Skips finish when the activity is already finishing, so a repeated close has no further
        // effect.
        if (!activity.isFinishing) {
            activity.finish()
        }
    }
}
