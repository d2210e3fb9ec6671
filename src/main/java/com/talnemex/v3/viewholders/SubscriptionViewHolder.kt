/*
 * Binds a subscription item to a row that shows an active label, an unsubscribe button or a
 * canceling indicator, plus expiration and hold labels. The unsubscribe listener is set once in
 * init and reads the bound item when clicked, so bind only has to set text and visibility.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.SubscriptionItem

class SubscriptionViewHolder(
        itemView: View,
        onUnsubscribeClick: (SubscriptionItem) -> Unit
) : TypedViewHolder<SubscriptionItem>(itemView) {

    private val activeLabel = itemView.findViewById<Button>(R.id.activeLabel)
    private val unsubscribeButton = itemView.findViewById<Button>(R.id.unsubscribeButton)
    private val cancelingInProgressIndicator = itemView.findViewById<FrameLayout>(R.id.cancelingInProgressIndicator)
    private val expirationLabel = itemView.findViewById<TextView>(R.id.expirationLabel)
    private val holdSubscriptionLabel = itemView.findViewById<TextView>(R.id.holdSubscriptionLabel)

    init {
        unsubscribeButton.setOnClickListener {
            // item is null until the first bind, so a click before then does nothing.
            item?.let { onUnsubscribeClick(it) }
        }
    }

    override fun bind(item: SubscriptionItem) {
        // Exactly one of these three views is visible. cancelingInProgress wins; otherwise
        // cancelable shows the button instead of the label.
        activeLabel.setVisible(!item.cancelingInProgress && !item.cancelable)
        unsubscribeButton.setVisible(!item.cancelingInProgress && item.cancelable)
        cancelingInProgressIndicator.setVisible(item.cancelingInProgress)
        expirationLabel.setTextOrHide(item.expirationLabel)
        // The hold label shows only when the subscription is active but access is not granted. For
        // example, isActive=true and isAccessGranted=false make it visible.
        holdSubscriptionLabel.setVisible(!(item.isAccessGranted || !item.isActive))
    }
}
