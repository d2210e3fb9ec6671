/*
 * Drives the account page. On each attach it shows loading and fetches the account status, then
 * either lists the options that status allows or closes the view. The open methods only push pages
 * through PageNavigator, and signOut runs the sign-out interactor as a task.
 */
package com.talnemex.v3.presenter

import com.talnemex.app.Page
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.pagemanager.PageNavigator
import com.talnemex.v3.contract.Account
import com.talnemex.v3.interactors.profile.SignOutInteractor
import com.talnemex.v3.interactors.subscriptions.AccountStatusesInteractor

/** The phone's account page: the entries the account's status allows; it closes once nobody is signed in. */
class AccountPresenter : MvpPresenter<Account.View>(), Account.Presenter {
    private val accountStatuses = AccountStatusesInteractor()
    private val signOut = SignOutInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        view?.showLoading()
        // The status is requested again on every attach, so a view that comes back reflects the
        // current sign-in state.
        runWhileViewAttached(accountStatuses.toTask {
            if (it.isSignedIn) view?.showOptions(it) else view?.close()
        })
    }

    override fun openCardsList() {
        PageNavigator.showPage(Page.CARDS)
    }

    override fun openManageAccountScreen() {
        PageNavigator.showPage(Page.MANAGE_ACCOUNT)
    }

    override fun openChangePasswordScreen() {
        PageNavigator.showPage(Page.CHANGE_PASSWORD)
    }

    override fun openSecurity() {
        PageNavigator.showPage(Page.SECURITY)
    }

    override fun openPromoCode() {
        PageNavigator.showPage(Page.PROMO_CODE)
    }

    override fun signOut() = runTask(signOut.toTask())
}
