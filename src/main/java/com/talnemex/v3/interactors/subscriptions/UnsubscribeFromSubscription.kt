/*
 * Exposes subscription cancellation as one call that passes both identifiers to
 * SubscriptionsManager and returns its Completable.
 */
package com.talnemex.v3.interactors.subscriptions

import com.talnemex.v3.entities.payments.SubscriptionsManager

import rx.Completable

object UnsubscribeFromSubscription {
    fun unsubscribe(subscriptionId: String, confirmationId: String = ""): Completable =
            SubscriptionsManager.unsubscribe(subscriptionId, confirmationId)
}
