/*
 * Shows one purchasable product with its price button, an optional trial note and a payment state.
 * Row clicks reach onItemClick through TypedViewHolder. The price button calls onPayButtonClick
 * with the holder's current item. pending and paymentError together decide whether the button, the
 * progress indicator or the error text is seen.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ProductItem
import com.talnemex.widgets.AppCompatProgressBar

class ProductViewHolder(
    itemView: View,
    onItemClick: (ProductItem) -> Unit,
    onPayButtonClick: (ProductItem) -> Unit
) : TypedViewHolder<ProductItem>(itemView, onItemClick) {
    private val nameView = itemView.findViewById<TextView>(R.id.name)
    private val priceButton = itemView.findViewById<Button>(R.id.priceButton)
    private val paymentError = itemView.findViewById<TextView>(R.id.paymentError)
    private val progressIndicator = itemView.findViewById<AppCompatProgressBar>(R.id.progressIndicator)
    private val freeNote = itemView.findViewById<TextView>(R.id.freeNote)

    init {
        // item is nullable and comes from TypedViewHolder; when it is null, a tap does nothing.
        priceButton.setOnClickListener { item?.let { onPayButtonClick(it) } }
    }

    override fun bind(item: ProductItem) {
        nameView.text = item.name
        priceButton.text = item.productPlans.formattedPrice
        paymentError.setTextOrHide(item.paymentError?.reason?.let { resources.getString(it.textRes) })
        val bestPlan = item.productPlans.getBestPlan()
        val trialDuration = bestPlan?.trialDuration?.formatted
        val price = bestPlan?.primaryPhase?.minFormattedPrice

        // The note appears only when the best plan has both a trial duration and a minimum
        // formatted price; if either is missing, it is hidden.
        freeNote.setTextOrHide(if (trialDuration != null && price != null) {
            resources.getString(R.string.free_but_note_message, trialDuration, price)
        } else {
            null
        })
        // Pending without an error hides the button but keeps its space, and shows the spinner.
        // Any error hides both, leaving the error text. With neither, only the button shows.
        priceButton.setInvisible(item.pending || item.paymentError != null)
        progressIndicator.setVisible(item.pending && item.paymentError == null)
    }
}
