/*
 * Shows a guided screen for a geographic restriction. The presenter passes a State: its title and
 * subtitle fill the holder's content, and its non-null callbacks decide which actions appear. The
 * four actions are built once, and each one calls the matching callback of whatever state was
 * stored last.
 */
package com.talnemex.androidtv.screens.geoRestriction

import android.text.Spanned
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.navigation.Router

class GeoRestrictionView(val router: Router, private val holder: GuidedScreenHolder) :
    MvpView<GeoRestrictionPresenter>() {

    /**
     * Each callback is optional, and a null callback leaves its action off the screen entirely.
     */
    data class State(
        val title: Spanned,
        val subtitle: String,
        val signOut: (() -> Unit)?,
        val signIn: (() -> Unit)?,
        val reportProblem: (() -> Unit)?,
        val launchInternationalVersion: (() -> Unit)?
    )

    /**
     * The prebuilt actions read this field when clicked. It is null until showState runs, so a
     * click before then does nothing.
     */
    private var state: State? = null
    private val signOutAction = resources.getString(R.string.logout)
        .let { GuidedAction.Simple(it, onClick = { state?.signOut?.invoke() }) }
    private val signInAction = resources.getString(R.string.sign_in)
        .let { GuidedAction.Simple(it, onClick = { state?.signIn?.invoke() }) }
    private val reportProblemAction = resources.getString(R.string.report_problem)
        .let { GuidedAction.Simple(it, onClick = { state?.reportProblem?.invoke() }) }
    private val internationalVersionAction = resources.getString(R.string.international_version)
        .let { GuidedAction.Simple(it, onClick = { state?.launchInternationalVersion?.invoke() }) }

    fun showState(state: State) {
        this.state = state
        holder.setContent(
            title = state.title,
            description = state.subtitle
        )
        // The action order is fixed: international version, report problem, sign out, sign in. For
        // example, a state with only signIn and reportProblem set shows two actions, with report
        // problem first.
        holder.setActions(
            listOfNotNull(
                if (state.launchInternationalVersion != null) internationalVersionAction else null,
                if (state.reportProblem != null) reportProblemAction else null,
                if (state.signOut != null) signOutAction else null,
                if (state.signIn != null) signInAction else null
            )
        )
    }

}
