package com.talnemex.androidtv.screens.rentDetails

import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.v3.items.AlertDialogState
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.Router

/** What the rent details presenter asks of its view. */
interface RentDetailsView2 {
    fun getRouter(): Router

    fun renderState(state: RentDetailsState)

    fun close()
}

/** What the rent details view tells its presenter. */
interface PaymentPlanListener {
    fun onPlanSelected(plan: PaymentPlan.RentPlan)

    fun onPaymentMethodClick(method: PaymentMethodItem)
}

/** The content rented or bought, where its payment stands, whether offline, and what is asked over it. */
data class RentDetailsState(
    val purchase: ContentToPurchase,
    val stage: RentDetailsStage,
    val isOffline: Boolean,
    val overlay: RentDetailsOverlay?
)

sealed class RentDetailsStage {
    /** A payment for [plan] is under way. */
    data class PlanStage(val plan: PaymentPlan.RentPlan) : RentDetailsStage()

    object PurchasedStage : RentDetailsStage()

    /** The ways to pay for the selected plan. */
    data class PaymentMethodsStage(val methods: List<PaymentMethodItem>, val plan: PlanItem) : RentDetailsStage()

    /** The plans to choose from, with the last payment's error. */
    data class ErrorStage(val plans: List<PaymentPlan.RentPlan>, val error: PaymentStatus.Error?) : RentDetailsStage()
}

sealed class RentDetailsOverlay {
    data class DialogOverlay(val dialog: AlertDialogState) : RentDetailsOverlay()

    data class PinOverlay(val request: PinCodeValidationHelper.Input) : RentDetailsOverlay()
}
