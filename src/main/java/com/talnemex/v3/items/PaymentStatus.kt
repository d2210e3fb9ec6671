package com.talnemex.v3.items

import android.content.res.Resources
import androidx.annotation.StringRes
import com.talnemex.lib.R
import java.io.Serializable

/** Where the purchase of a product or plan stands. */
sealed class PaymentStatus : Serializable {
    object Idle : PaymentStatus()

    object Purchased : PaymentStatus()

    object Subscribed : PaymentStatus()

    data class Pending(val planId: String?) : PaymentStatus()

    data class Error(val reason: Reason, val planId: String? = null) : PaymentStatus() {
        fun formatMessage(resources: Resources): String = resources.getString(reason.textRes)

        /** Kept while the failed plan is still offered; dropped once it is gone. */
        fun mapFromPayment(plans: ProductPlans): Error? =
            if (planId == null || plans.plans.any { it.id == planId }) this else null
    }

    enum class Reason(@StringRes val textRes: Int) {
        IN_PROGRESS(R.string.payment_in_progress_error)
    }
}
