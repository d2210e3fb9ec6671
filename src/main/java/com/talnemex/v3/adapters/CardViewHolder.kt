/*
 * Shows one saved payment card in a list row, with a delete button that hands the bound card to
 * the caller's callback.
 */
package com.talnemex.v3.adapters

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.CardItem

class CardViewHolder(
        itemView: View,
        delete: (CardItem) -> Unit
) : TypedViewHolder<CardItem>(itemView) {
    init {
        // The listener is set once per holder and reads the item bound at click time, so a click
        // before any bind does nothing.
        itemView.findViewById<Button>(R.id.delete).setOnClickListener {
            item?.let(delete)
        }
    }

    override fun bind(item: CardItem) {
        // The card's last4 is formatted into the payment_existing_card string.
        itemView.findViewById<TextView>(R.id.name).text = resources.getString(R.string.payment_existing_card, item.last4)
        itemView.findViewById<TextView>(R.id.brand).text = item.brand
    }
}
