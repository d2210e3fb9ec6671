/*
 * Shows the two dialogs of the unsubscribe flow on the given activity. One is a retention popup
 * built from a popup's actions, and the other is a yes/no question before cancelling a
 * subscription. Button taps hand control either to the retention item's own action handler or to
 * the presenter's onUnsubscribeConfirmed.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.text.Html

import com.talnemex.data.meta.popup.PopupAction
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.UnsubscribeFlow
import com.talnemex.v3.items.Retention
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.navigation.RouterImpl

class UnsubscribeFlowView(
    private val activity: Activity
) : MvpView<UnsubscribeFlow.Presenter>(), UnsubscribeFlow.View {
    override val router = RouterImpl(activity)

    /**
     * Requires context.activity to be non-null; a null activity throws here at construction.
     */
    constructor(context: ViewContext) : this(context.activity!!)

    override fun showRetentionDialog(dialog: Retention) {
        // Takes only the first Deeplink and the first Confirm action; other action types and later
        // duplicates are never shown.
        val deeplink = dialog.popup.actions.firstOrNull { it is PopupAction.Deeplink } as? PopupAction.Deeplink
        val confirm = dialog.popup.actions.firstOrNull { it is PopupAction.Confirm } as? PopupAction.Confirm
        // If either action is missing, no dialog appears at all.
        if (confirm != null && deeplink != null) {
            AlertDialog.Builder(activity)
                .setTitle(dialog.popup.title)
                .setMessage(Html.fromHtml(dialog.popup.body))
                .setPositiveButton(deeplink.title) { _, _ ->
                    dialog.onActionClick(deeplink)
                }
                .setNegativeButton(confirm.title) { _, _ ->
                    dialog.onActionClick(confirm)
                }
                .show()
        }
    }

    /**
     * The presenter is nullable here, so tapping Yes does nothing when no presenter is attached;
     * No only dismisses.
     */
    override fun showUnsubscribeDialog(subscription: SubscriptionItem) {
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.unsubscribe_question, subscription.product.name))
            .setPositiveButton(R.string.yes) { _, _ ->
                presenter?.onUnsubscribeConfirmed()
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }
}
