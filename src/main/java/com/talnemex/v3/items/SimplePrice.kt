package com.talnemex.v3.items

import android.content.res.Resources
import com.talnemex.lib.R
import com.talnemex.v3.dto.subscriptions.MoneyDto
import java.io.Serializable

/** The lowest of one or more prices. */
data class SimplePrice(val price: MoneyDto) : Serializable {

    /** As the server formats it (else the amount and currency); free when it costs nothing. */
    fun format(resources: Resources): String = when {
        price.value == 0L -> resources.getString(R.string.subscribe_for_free)
        else -> price.formatted.ifEmpty { listOfNotNull(price.value.toString(), price.currency).joinToString(" ") }
    }

    companion object {
        /** The lowest of [amounts]; null when there is none. */
        fun fromAmounts(amounts: List<MoneyDto>): SimplePrice? =
            amounts.minByOrNull { it.value }?.let { SimplePrice(it) }
    }
}
