package com.talnemex.v3.interactors.subscriptions

import com.talnemex.api.ApiHolder
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.leanback.R
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.contract.AccountStatuses
import com.talnemex.v3.entities.utils.AuthStatus
import rx.Observable

/**
 * The account entries for the signed-in user, again after each sign in or out and profile switch.
 * A kid profile gets no entry that changes the account; nobody signed in gets none at all.
 */
class AccountStatusesInteractor : ObservableInteractor<AccountStatuses, NoParams> {
    override fun interact(params: NoParams): Observable<AccountStatuses> = AuthStatus.observeUserChanges()
        .switchMap {
            if (!ApiHolder.SessionState.isLoggedIn()) {
                Observable.just(AccountStatuses(isSignedIn = false))
            } else {
                ProfileCache.observeCurrentProfile().map { profile ->
                    val adult = profile?.isKid != true
                    AccountStatuses(
                        isSignedIn = true,
                        showManageAccount = adult,
                        showSubscriptions = true,
                        showPurchases = true,
                        showCards = adult,
                        showSecurity = adult && TvApplication.getInstance().resources.getBoolean(R.bool.parental_enabled),
                        showPromoCode = adult,
                        showChangePassword = adult,
                        showLogout = true
                    )
                }
            }
        }
        .distinctUntilChanged()
}
