/*
 * On each view attach, loads the no-internet page and shows it if the load succeeds. If no view is
 * attached when the result arrives, it is dropped.
 */
package com.talnemex.androidtv.screens.noInternet

import app.core.pages.domain.interactors.NoInternetPageInteractor
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask

class NoInternetScreenPresenter : MvpPresenter<NoInternetScreenView>() {
    override fun onViewAttached() {
        super.onViewAttached()
        addTask(
            NoInternetPageInteractor().loadPage().toTask(onSuccess = {
                view?.showPage(it)
            })
        )
    }
}
