/*
 * Decides which actions the geo-restriction screen offers. It loads the restriction settings once,
 * then combines them with the current session state into a State for the view. Each action is a
 * method reference, or null when that action is not offered.
 */
package com.talnemex.androidtv.screens.geoRestriction

import com.talnemex.v3.interactors.profile.SignOutInteractor
import com.talnemex.api.ApiHolder
import com.talnemex.features.geoRestriction.GeoRestrictionSettings
import com.talnemex.features.geoRestriction.GeoRestrictionSettingsRepository
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.OfflineModeManager

class GeoRestrictionPresenter : MvpPresenter<GeoRestrictionView>() {

    /**
     * Stays null until the repository load finishes, and renderState does nothing while it is
     * null.
     */
    private var settings: GeoRestrictionSettings? = null
    private val updateTrigger = SignOutInteractor()

    /**
     * Loading starts as soon as the presenter is created, so the settings may arrive before or
     * after a view attaches.
     */
    init {
        launchInScope {
            settings = GeoRestrictionSettingsRepository.getSettings()
            renderState()
        }
    }

    private fun launchInternationalVersion() {
        settings?.internationalVersionLink?.let { url ->
            withView {
                router.openUrl(url, true)
            }
        }
    }

    private fun renderState() {
        settings?.let { settings ->
            withView { val view = this
                val title = settings.title
                val message = settings.subtitle
                val internationalVersionUrl =
                    if (settings.internationalVersionLink != null) ::launchInternationalVersion else null
                val reportProblemAvailable =
                    if (settings.useFeedback) ::reportProblem else null
                // Sign-out is offered only to a logged-in user with an active subscription who is
                // not offline.
                val signOutAction = if (
                    ApiHolder.SessionState.isLoggedIn() &&
                    ApiHolder.SessionState.isSubscriptionActive &&
                    !OfflineModeManager.isOffline()
                ) ::signOut else null
                val signInAction = if (
                    settings.allowVipAccess &&
                    ApiHolder.SessionState.isAuthorizationSupported
                ) ::signIn else null

                view.showState(
                    GeoRestrictionView.State(
                        title,
                        message,
                        signOutAction,
                        signInAction,
                        reportProblemAvailable,
                        internationalVersionUrl
                    )
                )
            }
        }
    }

    /**
     * This covers a view that attaches after settings have loaded, while the init block covers the
     * reverse order.
     */
    override fun onViewAttached() {
        super.onViewAttached()

        renderState()
    }

    private fun reportProblem() = withView {
        router.showFeedback()
    }

    // Re-renders the screen once sign-out has completed
    private fun signOut() = withView {
        // Rendering again when the task completes lets the actions reflect the session state after
        // sign-out.
        runTask(updateTrigger.toTask {
            renderState()
        })
    }

    private fun signIn() = withView {
        router.signIn()
    }
}
