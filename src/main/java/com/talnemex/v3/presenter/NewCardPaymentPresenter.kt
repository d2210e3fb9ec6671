/*
 * Drives the payment screen through one state value. On attach it shows the plan, then either
 * shows Complete again or picks Offline, Error or Page from the connection and the payment's URL.
 * While the view is attached, each subscriptions-changed signal refetches the subscriptions and
 * moves to Complete when an active one for the payment's product grants access.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiSubscriptions
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.view.NewCardPaymentView
import kotlinx.coroutines.flow.collect

/**
 * Shows the bank's page of a card payment begun on the server. The payment is complete only when
 * the user's subscriptions hold the product; until then the page stays.
 */
class NewCardPaymentPresenter(private val payment: IndirectPaymentItem) : MvpPresenter<NewCardPaymentView>() {
    private var state: NewCardPaymentView.State = NewCardPaymentView.State.Loading

    override fun onViewAttached() {
        super.onViewAttached()
        withView { showPlan(payment.product.name ?: payment.plan.name, payment.plan.formattedPrice) }
        // Only Complete is kept across re-attaching; any other state is worked out again, so a
        // screen left Offline is retried when the view returns.
        if (state == NewCardPaymentView.State.Complete) withView { showState(state) } else load()
        runWhileViewAttached {
            SubscriptionsManager.observeSubscriptionsChanged().toFlow().collect {
                // A failed fetch becomes null, so paid is false and the state stays as it was.
                val paid = runCatching { ApiSubscriptions().getSubscriptions().await() }.getOrNull()
                    ?.let { SubscriptionItem.fromDtos(it, onlyActive = true) }
                    ?.any { it.product.id == payment.product.id && it.isAccessGranted } == true
                if (paid) setState(NewCardPaymentView.State.Complete)
            }
        }
    }

    fun onRetryClick() = load()

    private fun load() {
        setState(
            when {
                ConnectionManager.isOffline() -> NewCardPaymentView.State.Offline
                payment.url.isBlank() -> NewCardPaymentView.State.Error
                else -> NewCardPaymentView.State.Page(payment.url)
            }
        )
    }

    private fun setState(newState: NewCardPaymentView.State) {
        state = newState
        withView { showState(state) }
    }
}
