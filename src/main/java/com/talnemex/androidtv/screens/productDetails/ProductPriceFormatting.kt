package com.talnemex.androidtv.screens.productDetails

import android.content.res.Resources
import com.talnemex.leanback.R
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.payments.PaymentMethodItem

/** A price line and, when there is one, the note shown on its own row under it. */
class PriceText(val text: String?, val subtitle: String?)

/** What a trial of [plan] turns into: its length and the price after it; null without a trial. */
private fun trialNote(resources: Resources, plan: PlanItem, price: String?): String? =
    plan.trialDuration?.formatted?.let { trial ->
        price?.let { resources.getString(R.string.free_but_note_message, trial, it) }
    }

/**
 * The plan's price (free with a trial, else its price and period). With [oneLine] the trial's
 * note is left out of the price line and given as the subtitle.
 */
internal fun PlanItem.formatPrice(resources: Resources, oneLine: Boolean): PriceText {
    val note = trialNote(resources, this, primaryPhase?.minFormattedPrice)
    return if (oneLine || note == null) PriceText(formattedPrice, note)
    else PriceText(listOfNotNull(formattedPrice, note).joinToString("\n"), null)
}

/**
 * What paying for [plan] by this method costs now: the price of the phase charged first for this
 * method. With [showAdditional], the trial's note as the subtitle.
 */
internal fun PaymentMethodItem.formatPrice(resources: Resources, plan: PlanItem, showAdditional: Boolean): PriceText {
    val phase = plan.promoPhase ?: plan.primaryPhase
    val price = phase?.getFormattedPriceByMethod(type)
    val subtitle = if (showAdditional) trialNote(resources, plan, price) else null
    return PriceText(if (plan.trialDuration != null) plan.formattedPrice else price, subtitle)
}

/** The method's name: the title it came with (a saved card's brand), else the name of its type. */
internal fun PaymentMethodItem.name(resources: Resources): String = title ?: resources.getString(when (type) {
    "cash" -> R.string.payment_cash
    "external" -> R.string.payment_external
    "operator" -> R.string.payment_operator
    "promo_code" -> R.string.promo
    "in_app" -> R.string.google_play
    else -> R.string.new_card_payment
})
