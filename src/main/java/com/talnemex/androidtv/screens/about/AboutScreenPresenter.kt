/*
 * Drives the about screen: on attach it logs an analytics event and fills the view with about
 * info, and its two navigation methods send a chosen URL through the interactor, which either
 * opens it through the view's router or asks the view to show a no-connection dialog.
 */
package com.talnemex.androidtv.screens.about

import com.talnemex.analytics.AnalyticsManager
import com.talnemex.features.about.AboutInfo
import com.talnemex.features.about.NavigateToWebPageFormConfigInteractor
import com.talnemex.mvp.MvpPresenter

class AboutScreenPresenter : MvpPresenter<AboutScreenView>() {

    /**
     * Both callbacks read view when they run, so results that arrive after the view
     * detaches are dropped.
     */
    private val navigationInteractor = NavigateToWebPageFormConfigInteractor(
        onNoInternetConnection = { view?.showNoInternetConnectionDialog() },
        onNavigateTo = { view?.router?.openUrl(it, true) }
    )

    override fun onViewAttached() {
        super.onViewAttached()
        AnalyticsManager.showAbout()
        view?.apply {
            showAboutInfo(AboutInfo.create(applicationContext))
        }
    }

    /**
     * The two navigation methods differ only in which URL field the lambda selects.
     */
    fun goToPrivacyPolicy() {
        runWhileViewAttached {
            navigationInteractor.navigate { privacyPolicyUrl }
        }
    }

    fun goToUserAgreement() {
        runWhileViewAttached {
            navigationInteractor.navigate { userAgreementUrl }
        }
    }
}
