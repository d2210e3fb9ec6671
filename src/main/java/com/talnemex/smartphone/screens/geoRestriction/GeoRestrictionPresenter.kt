/*
 * Fetches the geo-restriction settings once in the presenter's scope. It then renders a state in
 * which each action is either a function reference or null, and null means the option is not
 * offered. Rendering happens both when the settings arrive and whenever a view attaches, so
 * whichever comes second shows the page.
 */
package com.talnemex.smartphone.screens.geoRestriction

import com.talnemex.api.ApiHolder
import com.talnemex.features.geoRestriction.GeoRestrictionSettings
import com.talnemex.features.geoRestriction.GeoRestrictionSettingsRepository
import com.talnemex.mvp.MvpPresenter
import com.talnemex.smartphone.R

/**
 * The phone's geo-restriction page: the texts and offers of GeoRestrictionSettingsRepository, as on the TV's page, and
 * the downloads (watched without the service) when the app has them.
 */
class GeoRestrictionPresenter : MvpPresenter<GeoRestrictionView>() {
    /** Null until the repository answers; nothing is rendered before. */
    private var settings: GeoRestrictionSettings? = null

    init {
        launchInScope {
            // Assigned before renderState, which returns at once while settings is null.
            settings = GeoRestrictionSettingsRepository.getSettings()
            renderState()
        }
    }

    /**
     * Covers a view that attaches after the settings have loaded.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        renderState()
    }

    private fun renderState() {
        val settings = settings ?: return
        // Sign-in needs both the settings' VIP access flag and session support for authorization.
        // Downloads follow a boolean resource, not the settings.
        withView {
            renderState(
                GeoRestrictionView.State(
                    title = settings.title,
                    subtitle = settings.subtitle,
                    signIn = if (settings.allowVipAccess && ApiHolder.SessionState.isAuthorizationSupported) ::signIn else null,
                    reportProblem = if (settings.useFeedback) ::reportProblem else null,
                    launchInternationalVersion = if (settings.internationalVersionLink != null) ::launchInternationalVersion else null,
                    goToDownloads = if (resources.getBoolean(R.bool.menu_downloads_visibility)) ::goToDownloads else null
                )
            )
        }
    }

    private fun signIn() = withView { router.signIn() }

    private fun reportProblem() = withView { router.showFeedback() }

    private fun launchInternationalVersion() {
        // Reads the link again at tap time rather than using the one seen when rendering. A null
        // link does nothing.
        settings?.internationalVersionLink?.let { url -> withView { router.openUrl(url, true) } }
    }

    private fun goToDownloads() = withView { router.showDownloads() }
}
