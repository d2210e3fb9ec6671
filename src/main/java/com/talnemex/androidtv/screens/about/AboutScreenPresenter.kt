package com.talnemex.androidtv.screens.about

import com.talnemex.analytics.Analytics
import com.talnemex.features.about.AboutInfo
import com.talnemex.features.about.NavigateToWebPageFormConfigInteractor
import com.talnemex.mvp.MvpPresenter

class AboutScreenPresenter : MvpPresenter<AboutScreenView>() {

    /**
     * Both callbacks read attachedView when they run, so results that arrive after the view
     * detaches are dropped.
     */
    private val navigationInteractor = NavigateToWebPageFormConfigInteractor(
        onNoInternetConnection = { attachedView?.showNoInternetConnectionDialog() },
        onNavigateTo = { attachedView?.router?.openWebPage(it, true) }
    )

    override fun onFirstBind() {
        super.onFirstBind()
        Analytics.reportAboutScreenOpened()
        attachedView?.apply {
            showAboutInfo(AboutInfo.create(this@AboutScreenPresenter.context))
        }
    }

    fun goToPrivacyPolicy() {
        // The lambda picks which URL field the interactor opens.
        launchUiSafe {
            navigationInteractor.navigate { privacyPolicyUrl }
        }
    }

    fun goToUserAgreement() {
        launchUiSafe {
            navigationInteractor.navigate { userAgreementUrl }
        }
    }
}
