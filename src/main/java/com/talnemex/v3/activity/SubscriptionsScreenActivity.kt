/*
 * Sets up the subscriptions screen for the binding base class: the layout resource, a view built
 * from the supplied ViewContext with a router, and a presenter that takes no arguments.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.contract.SubscriptionsScreen
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.SubscriptionsScreenPresenter
import com.talnemex.v3.view.SubscriptionsScreenView
import com.talnemex.v3.view.ViewContext

class SubscriptionsScreenActivity : MvpBindingActivity<SubscriptionsScreenPresenter, SubscriptionsScreen.View>() {

    override fun getLayoutRes() = R.layout.activity_subscriptions_screen

    /**
     * Each call builds a fresh RouterImpl bound to this activity.
     */
    override fun createBindableView(viewContext: ViewContext) = SubscriptionsScreenView(viewContext, RouterImpl(this))

    override fun createMvpPresenter() = SubscriptionsScreenPresenter()
}
