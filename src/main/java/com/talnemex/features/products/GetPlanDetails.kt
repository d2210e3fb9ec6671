package com.talnemex.features.products

import com.talnemex.api.ApiSubscriptions
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.items.CardItem
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.payments.CashPaymentMethod
import com.talnemex.v3.items.payments.ExistingCardPaymentMethodItem
import com.talnemex.v3.items.payments.ExternalPaymentMethod
import com.talnemex.v3.items.payments.InAppPaymentMethod
import com.talnemex.v3.items.payments.MellatNewCardPayment
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import com.talnemex.v3.items.payments.OperatorPaymentMethodItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.items.payments.PromoPaymentMethodItem

/** What is needed to pay for a plan: the ways it can be paid. */
data class PlanDetails(val plan: PlanItem, val paymentMethods: List<PaymentMethodItem>)

/**
 * Loads a plan's payment methods: the user's saved cards when the plan takes cards, then the
 * methods the plan's phase is priced for. A plan that names no method is paid by a new card.
 */
object GetPlanDetails {
    suspend fun load(plan: PlanItem): PlanDetails {
        val types = plan.primaryPhase?.supportedPaymentMethods.orEmpty().ifEmpty { listOf(NEW_CARD) }
        val savedCards = if (EXISTING_CARD in types || NEW_CARD in types) {
            ApiSubscriptions().getPaymentMethods().toSingle().await().data
                .mapNotNull { data -> CardItem.fromData(data)?.let { ExistingCardPaymentMethodItem(it) } }
        } else emptyList()
        val methods = types.mapNotNull { type ->
            when (type) {
                NEW_CARD -> NewCardPaymentMethod()
                "mellat_new_card" -> MellatNewCardPayment()
                "operator" -> OperatorPaymentMethodItem()
                "cash" -> CashPaymentMethod()
                "promo_code" -> PromoPaymentMethodItem()
                "external" -> ExternalPaymentMethod()
                "in_app" -> plan.inAppSku?.let { InAppPaymentMethod(it) }
                else -> null
            }
        }
        return PlanDetails(plan, savedCards + methods)
    }

    private const val NEW_CARD = "new_card"
    private const val EXISTING_CARD = "existing_card"
}
