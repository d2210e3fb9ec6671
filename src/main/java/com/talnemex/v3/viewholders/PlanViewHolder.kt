/*
 * Binds a payment plan row: name, a price button that reports the bound plan through onPriceClick,
 * and an optional note. The trial, promo and regular cases are checked in that order, so a plan
 * with both a trial and a promo phase is shown as a trial.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PlanItem

class PlanViewHolder(itemView: View, onPriceClick: (PlanItem) -> Unit) : TypedViewHolder<PlanItem>(itemView) {

    private val name: TextView = itemView.findViewById(R.id.name)
    private val priceButton: Button = itemView.findViewById(R.id.priceButton)
    private val trialMessage: TextView = itemView.findViewById(R.id.trialMessage)

    init {
        priceButton.setOnClickListener {
            item?.let(onPriceClick)
        }
    }

    override fun bind(item: PlanItem) {
        name.text = item.name

        if (item.trialDuration != null) {
            priceButton.text = resources.getString(R.string.free_but)
            trialMessage.setVisible(true)
            trialMessage.text = resources.getString(R.string.free_but_note_message, item.trialDuration?.formatted, item.primaryPhase?.minFormattedPrice)
        } else if (item.promoPhase != null) {
            priceButton.text = resources.getString(R.string.promo_price_with_note, item.promoPhase?.minFormattedPrice)
            trialMessage.setVisible(true)
            trialMessage.text = resources.getString(R.string.promo_price_note_message)
        } else {
            priceButton.text = item.formattedPrice
            trialMessage.setVisible(false)
        }

        // The button text follows the same order: a set trialDuration gives free_but, else a
        // promoPhase gives promo_price_with_note with its minimum price, and only a null
        // promoPhase falls back to formattedPrice, since getString returns a non-null string.
        priceButton.text =
            (if (item.trialDuration != null) resources.getString(R.string.free_but)
            else item.promoPhase?.let { resources.getString(R.string.promo_price_with_note, it.minFormattedPrice) })
                ?: item.formattedPrice
    }
}
