/*
 * Wires the account screen's rows to navigation and switches them between a loading state and the
 * loaded options. Click listeners are set once in init. The subscriptions row goes straight to the
 * router, while the other rows go through the presenter and are ignored while no presenter is
 * attached. showLoading shows progress and hides every option row except sign-out. showOptions
 * reverses this, always showing security, password and promo code and gating the remaining three
 * rows on AccountOptions flags.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.view.View
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.Account
import com.talnemex.v3.contract.AccountOptions
import com.talnemex.v3.navigation.Router

class AccountView(
    private val activity: Activity,
    private val progress: View,
    private val subscriptions: View,
    private val cards: View,
    private val manageAccount: View,
    private val changePassword: View,
    private val security: View,
    private val promoCode: View,
    private val router: Router,
    signOut: View
) : MvpView<Account.Presenter>(), Account.View {

    init {
        subscriptions.setOnClickListener { router.subscriptions() }
        cards.setOnClickListener { presenter?.openCardsList() }
        manageAccount.setOnClickListener { presenter?.openManageAccountScreen() }
        changePassword.setOnClickListener { presenter?.openChangePasswordScreen() }
        security.setOnClickListener { presenter?.openSecurity() }
        promoCode.setOnClickListener { presenter?.openPromoCode() }
        // signOut is only a constructor parameter, not a field, so neither showLoading nor
        // showOptions ever changes its visibility.
        signOut.setOnClickListener { presenter?.signOut() }
    }

    /**
     * If the activity is already finishing, finish is skipped and Unit is returned, so both
     * branches fit this expression-bodied override.
     */
    override fun close() = if (!activity.isFinishing) activity.finish() else Unit

    override fun showLoading() {
        progress.setVisible(true)
        subscriptions.setVisible(false)
        cards.setVisible(false)
        manageAccount.setVisible(false)
        changePassword.setVisible(false)
        promoCode.setVisible(false)
        security.setVisible(false)
    }

    override fun showOptions(options: AccountOptions) {
        progress.setVisible(false)
        security.setVisible(true)
        changePassword.setVisible(true)
        promoCode.setVisible(true)

        // For example, subscriptionsAvailable = false keeps the subscriptions row hidden even
        // after loading ends.
        subscriptions.setVisible(options.subscriptionsAvailable)
        cards.setVisible(options.myCardsAvailable)
        manageAccount.setVisible(options.manageAccountAvailable)
    }
}
