/*
 * Contract for an unsubscribe flow: the view shows unsubscribe and retention dialogs and exposes a
 * router, and the presenter reacts to confirmation.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.Retention
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.navigation.Router

object UnsubscribeFlow {
    interface View {
        val router: Router

        fun showUnsubscribeDialog(subscription: SubscriptionItem)

        fun showRetentionDialog(dialog: Retention)
    }

    interface Presenter {
        fun onUnsubscribeConfirmed()
    }
}
