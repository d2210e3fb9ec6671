/*
 * While the view is attached, the profiles observation runs as a task. The loading indicator stays
 * on until the first list or error arrives.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiErrorHandler
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.ProfilesList
import com.talnemex.v3.interactors.profile.ObserveProfilesListInteractor

/** The account's profiles, again after each change of the user. */
class ProfilesListPresenter : MvpPresenter<ProfilesList.View>(), ProfilesList.Presenter {
    private val profiles = ObserveProfilesListInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        view?.loadingIndicatorView?.loading?.set(true)
        // An error clears loading and marks the view offline only for an offline error; each new
        // list clears both flags.
        runWhileViewAttached(profiles.toTask(onError = {
            view?.loadingIndicatorView?.loading?.set(false)
            view?.connectionView?.offline?.set(ApiErrorHandler.isOfflineError(it))
        }) {
            view?.loadingIndicatorView?.loading?.set(false)
            view?.connectionView?.offline?.set(false)
            view?.showUsers(it)
        })
    }
}
