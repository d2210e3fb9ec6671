/*
 * Binds a compact featured product card with an image, a name, and either a price or a subscribed
 * label. On focus gain, the focus helper passes the current item's id to onItemFocused, which
 * defaults to a no-op.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.leanback.R
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.widgets.BaseImageView

class FeaturedProductCompactViewHolder(
    itemView: View,
    onItemTransition: ItemTransitionListener<in FeaturedProductItem>?,
    private val onItemFocused: (String) -> Unit = {}
) : DiffViewHolder<FeaturedProductItem.Compact>(itemView, onItemTransition) {
    private val imageView = itemView.findViewById<BaseImageView>(R.id.icon)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val priceView = itemView.findViewById<TextView>(R.id.price)

    init {
        // Only focus gain is reported, and nothing is reported if no item is set yet.
        CardFocusHelper(itemView, 1.05f) { isFocused ->
            if (isFocused) {
                item?.let {
                    onItemFocused(it.id)
                }
            }
        }
    }


    override fun bind(item: FeaturedProductItem.Compact) {
        imageView.setImageEntity(item.imageEntity)
        titleView.text = item.name
        // A Purchased status shows the subscribed string in place of the price; any other status
        // shows the plans' formatted price.
        priceView.text = if (item.paymentStatus == PaymentStatus.Purchased) resources.getString(
            R.string.subscribed
        ) else {
            item.plans.formattedPrice
        }
    }
}
