/*
 * Runs the unsubscribe flow in two stages. startUnsubscribeFlow remembers the subscription and
 * asks the view for a confirmation dialog, and onUnsubscribeConfirmed then sends the unsubscribe
 * request. If that request fails with an error that Popup.fromError turns into a popup, the popup
 * is shown as a retention dialog. Its actions come back to onPopupActionClick, which either opens
 * a deeplink or sends a second request with the action's confirmation id. Every later stage reads
 * the remembered subscription, so startUnsubscribeFlow must be called first.
 */
package com.talnemex.v3.presenter

import android.net.Uri
import com.talnemex.data.meta.popup.Popup
import com.talnemex.data.meta.popup.PopupAction
import com.talnemex.deeplink.Deeplink
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.UnsubscribeFlow
import com.talnemex.v3.interactors.subscriptions.UnsubscribeFromSubscription
import com.talnemex.v3.items.Retention
import com.talnemex.v3.items.SubscriptionItem

class UnsubscribeFlowPresenter : MvpPresenter<UnsubscribeFlow.View>(), UnsubscribeFlow.Presenter {
    /**
     * This is set only by startUnsubscribeFlow and never cleared here; while it is null, both
     * unsubscribe paths send nothing.
     */
    private var waitingForUnsubscribeConfirmation: SubscriptionItem? = null

    fun onPopupActionClick(action: PopupAction) {
        // A deeplink is handled only while a view and its router exist; otherwise the click is
        // dropped.
        when (action) {
            is PopupAction.Deeplink -> view?.router?.let { Deeplink.handle(Uri.parse(action.url), it) }
            is PopupAction.Confirm -> startUnsubscribeWithConfirmation(action.id)
        }
    }

    /**
     * Unlike onUnsubscribeConfirmed, this passes no error handler to toTask, so a failure here
     * opens no further retention dialog.
     */
    private fun startUnsubscribeWithConfirmation(confirmationId: String) {
        waitingForUnsubscribeConfirmation?.let { subscription ->
            runWhileViewAttached(UnsubscribeFromSubscription.unsubscribe(subscription.id, confirmationId).toTask())
        }
    }

    override fun onUnsubscribeConfirmed() {
        waitingForUnsubscribeConfirmation?.let { subscription ->
            runWhileViewAttached(UnsubscribeFromSubscription.unsubscribe(subscription.id).toTask({ error ->
                // The server may answer with a retention popup instead of unsubscribing right away
                Popup.fromError(error)
                        ?.let { popup ->
                            view?.showRetentionDialog(Retention(popup, this::onPopupActionClick))
                        }
            }))
        }
    }

    fun startUnsubscribeFlow(subscription: SubscriptionItem) {
        waitingForUnsubscribeConfirmation = subscription
        view?.showUnsubscribeDialog(subscription)
    }
}
