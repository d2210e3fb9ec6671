package com.talnemex.smartphone.screens.noInternet

import app.core.pages.domain.interactors.NoInternetPageInteractor
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.R

/**
 * The phone's no-internet page: offers the downloads (when the app has them) and About, and once the device is
 * online again leaves for the main page.
 */
class NoInternetScreenPresenter : MvpPresenter<NoInternetScreenView>() {
    override fun onViewAttached() {
        super.onViewAttached()
        withView { renderState(NoInternetScreenView.State(resources.getBoolean(R.bool.menu_downloads_visibility))) }
        // Loads the page on every attach; the result is dropped if the view is gone.
        addTask(NoInternetPageInteractor().loadPage().toTask(onSuccess = { page ->
            view?.closeAndGoToPage(page)
        }))
    }

    fun goToDownloads() = withView { router.showDownloads() }

    fun goToAbout() = withView { router.showAbout() }
}
