/*
 * Binds a full featured product card with a background image, title, subtitle, price, and a row of
 * feature slots. The slots come from the child views of the features container, each wrapped with
 * its label and icon. bind fills the slots in order from the product's features and hides the
 * slots that have no feature. Focus gain reports the item id to onItemFocused, as on the compact
 * card.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.leanback.R
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.widgets.BaseImageView
import com.talnemex.kotlin.extensions.view.children
import com.talnemex.kotlin.extensions.view.isVisible

class FeaturedProductsViewHolder(
    itemView: View,
    onItemTransition: ItemTransitionListener<in FeaturedProductItem>?,
    private val onItemFocused: (String) -> Unit = {}
) : DiffViewHolder<FeaturedProductItem.Full>(itemView, onItemTransition) {
    private val backgroundImage = itemView.findViewById<BaseImageView>(R.id.backgroundImage)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.subtitle)
    private val priceView = itemView.findViewById<TextView>(R.id.price)
    // The number of slots comes from the container's children in the layout, and each child must
    // contain a label and an icon view.
    private val featureHolders = itemView.findViewById<LinearLayout>(R.id.featuresContainer).let {
        it.children.map { it2 ->
            FeatureHolder(
                root = it2,
                label = it2.findViewById(R.id.label),
                icon = it2.findViewById(R.id.icon)
            )
        }
    }

    init {
        CardFocusHelper(itemView, 1.05f) { isFocused ->
            if (isFocused) {
                item?.let {
                    onItemFocused(it.id)
                }
            }
        }
    }


    override fun bind(item: FeaturedProductItem.Full) {
        val product = item.info
        backgroundImage.setImageEntity(product.imageEntity)
        titleView.text = product.name
        subtitleView.text = product.subtitle
        // A Purchased status shows the subscribed string; any other status shows the formatted
        // price.
        priceView.text = if (item.paymentStatus == PaymentStatus.Purchased) resources.getString(
            R.string.subscribed
        ) else {
            item.plans.formattedPrice
        }

        val features = product.features

        // Slots and features are paired by index. For example, with four slots and two features,
        // slots 0 and 1 are filled and shown while slots 2 and 3 are hidden; features past the
        // last slot are not shown.
        featureHolders.forEachIndexed { i, holder ->
            val feature = features.getOrNull(i)
            feature?.let {
                holder.icon.setImageEntity(it.icon)
                holder.label.text = it.name
            }
            // A hidden slot keeps whatever it was last bound with, because only visibility
            // changes.
            holder.root.isVisible = feature != null
        }
    }

    private class FeatureHolder(
        val root: View,
        val label: TextView,
        val icon: BaseImageView
    )
}
