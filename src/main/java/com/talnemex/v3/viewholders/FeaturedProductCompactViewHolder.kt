/*
 * Binds a compact featured product row with an icon, the product name and a price line. The price
 * line shows the "subscribed" string when the payment status is Subscribed, and the plans'
 * formatted price otherwise. Clicks are handled by the base holder, which receives onItemClick.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.FeaturedProductCompactItem
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.widgets.BaseImageView

class FeaturedProductCompactViewHolder(
        itemView: View,
        onItemClick: (FeaturedProductCompactItem) -> Unit
) : TypedViewHolder<FeaturedProductCompactItem>(itemView, onItemClick) {
    private val icon = itemView.findViewById<BaseImageView>(R.id.icon)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val price = itemView.findViewById<TextView>(R.id.price)

    override fun bind(item: FeaturedProductCompactItem) {
        icon.setImageEntity(item.imageEntity)
        title.setText(item.name)
        price.setText(if (item.paymentStatus == PaymentStatus.Subscribed) resources.getString(R.string.subscribed) else item.plans.formattedPrice)
    }
}
