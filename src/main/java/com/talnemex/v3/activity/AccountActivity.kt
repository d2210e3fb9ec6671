/*
 * Builds the account page's presenter and view: it inflates the layout and hands the view the
 * activity, the page's widgets and a router. MvpActivity calls createMvpView from onCreate.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.contract.Account
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.AccountPresenter
import com.talnemex.v3.view.AccountView

/** The phone's account page (Page.ACCOUNT): subscriptions, cards, manage account, password, security, promo code, sign out. */
class AccountActivity : MvpActivity<AccountPresenter, Account.View>() {
    override fun createMvpPresenter() = AccountPresenter()

    override fun createMvpView(): Account.View {
        // Set first so the findViewById calls below find this layout's views.
        setContentView(R.layout.activity_account)

        return AccountView(
                this,
                findViewById(R.id.progress),
                findViewById(R.id.subscriptions),
                findViewById(R.id.cards),
                findViewById(R.id.manageAccount),
                findViewById(R.id.changePassword),
                findViewById(R.id.security),
                findViewById(R.id.promoCode),
                RouterImpl(this),
                findViewById(R.id.signOut))
    }
}
