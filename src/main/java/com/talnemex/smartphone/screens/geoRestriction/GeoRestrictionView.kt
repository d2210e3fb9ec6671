/*
 * Shows the geo-restriction screen from an inflated layout, with four buttons that each run an
 * optional action taken from the most recently rendered State. renderState stores the state, fills
 * in the title and subtitle, and shows each button only when its action is non-null. The click
 * listeners are attached once in init and read the stored state when clicked, so a click before
 * the first renderState does nothing.
 */
package com.talnemex.smartphone.screens.geoRestriction

import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.Router

class GeoRestrictionView(val router: Router, inflater: RootViewInflater) : MvpView<GeoRestrictionPresenter>() {

    private val view = inflater.inflateRootView(R.layout.screen_geo_restriction)
    /**
     * Holds the last rendered state so the listeners attached in init run the current actions, not
     * the ones present at construction.
     */
    private var state: State? = null

    init {
        view.findViewById<Button>(R.id.downloads).setOnClickListener {
            state?.goToDownloads?.invoke()
        }
        view.findViewById<Button>(R.id.signIn).setOnClickListener {
            state?.signIn?.invoke()
        }
        view.findViewById<Button>(R.id.international).setOnClickListener {
            state?.launchInternationalVersion?.invoke()
        }
        view.findViewById<Button>(R.id.feedback).setOnClickListener {
            state?.reportProblem?.invoke()
        }
    }

    /**
     * Replaces the stored state before updating the widgets, so later clicks run this state's
     * actions.
     */
    fun renderState(state: State) {
        this.state = state
        view.findViewById<TextView>(R.id.title).text = state.title
        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(state.subtitle)
        view.findViewById<Button>(R.id.downloads).setVisible(state.goToDownloads != null)
        view.findViewById<Button>(R.id.international).setVisible(state.launchInternationalVersion != null)
        view.findViewById<Button>(R.id.feedback).setVisible(state.reportProblem != null)
        view.findViewById<Button>(R.id.signIn).setVisible(state.signIn != null)
    }

    /**
     * Each nullable action decides both whether its button is shown and what that button runs.
     */
    data class State(
            val title: Spanned,
            val subtitle: String,
            val signIn: (() -> Unit)?,
            val reportProblem: (() -> Unit)?,
            val launchInternationalVersion: (() -> Unit)?,
            val goToDownloads: (() -> Unit)?
    )
}
