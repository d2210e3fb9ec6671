package com.talnemex.androidtv.screens.purchases

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.features.purchases.Purchase
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R

/** A purchase card: the content's name, the product it came with, and the last day of access if any. */
class PurchaseViewHolder(
    view: View,
    listener: ItemTransitionListener<in Purchase>
) : DiffViewHolder<Purchase>(view, listener) {
    private val title: TextView = view.findViewById(R.id.title)
    private val product: TextView = view.findViewById(R.id.subtitle)
    private val expiration: TextView = view.findViewById(R.id.description)

    override fun bind(item: Purchase) {
        title.text = item.content.name
        product.text = item.product.name
        expiration.text = item.expirationLabel
        expiration.setVisible(item.expirationLabel != null)
    }
}
