package com.talnemex.features.payments

import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.HttpError
import com.talnemex.api.TokenAuthenticator
import com.talnemex.features.products.ProductRepository
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.AcceptanceRequiredInfo
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPaymentStatus
import com.talnemex.v3.items.payments.CashPaymentMethod
import com.talnemex.v3.items.payments.ExistingCardPaymentMethodItem
import com.talnemex.v3.items.payments.ExternalPaymentMethod
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.items.payments.IndirectPaymentMethodItem
import com.talnemex.v3.items.payments.MellatNewCardPayment
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import com.talnemex.v3.items.payments.OperatorPaymentMethodItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.items.payments.PromoPaymentMethodItem

/** The next step of a payment: its status, with the page to pay on or what must be accepted first. */
data class PaymentStep(
    val params: PaymentParams,
    val status: ProductPaymentStatus,
    val indirectPayment: IndirectPaymentItem? = null,
    val acceptance: AcceptanceRequiredInfo? = null
)

/**
 * Checks run in a fixed order: auth, pin, details, acceptance of conflicts and of the charge made
 * at once, then payment. Each unmet step returns its status instead of paying; the flow is run
 * again with the matching flag set in [params]. A payment is SUCCESS only once the server says it
 * is paid; one still waiting is recorded as pending and reported as in progress.
 */
class StartPaymentFlowInteractor(private val params: PaymentParams) {

    private val info = params.paymentInfo
    private val api = ApiSubscriptions()

    private val plan: PlanItem = when (info) {
        is PaymentParams.PaymentInfo.Subscription -> info.plan
        is PaymentParams.PaymentInfo.Rent -> info.plan.planItem ?: PlanItem(info.plan.name, info.plan.id, null, null, null, null, null)
    }

    private val product: ProductItem = when (info) {
        is PaymentParams.PaymentInfo.Subscription -> ProductItem(info.productId, info.productName, listOf(info.plan))
        is PaymentParams.PaymentInfo.Rent -> ProductItem(info.purchase.id, info.purchase.title, listOf(plan))
    }

    suspend fun execute(): PaymentStep {
        if (TokenAuthenticator.getInstance().userNeedAuth()) return step(ProductPaymentStatus.NEED_AUTH)
        if (!params.pinChecked && PinVerificationManager.isPinCheckRequiredForSecurity().await()) {
            return step(ProductPaymentStatus.PIN_CHECK_REQUIRED)
        }
        val method = info.method
        val needsDetails = info is PaymentParams.PaymentInfo.Subscription && info.hasAdditionalPlans && !params.detailsShown
        if (needsDetails || method == null) return step(ProductPaymentStatus.NEED_SHOW_DETAILS)
        return try {
            acceptanceRequired(method)?.let { step(ProductPaymentStatus.ACCEPTANCE_REQUIRED, acceptance = it) }
                ?: pay(method)
        } catch (error: HttpError) {
            when {
                error.hasError("requires_full_name_in_profile") -> step(ProductPaymentStatus.NEED_FILL_PROFILE)
                error.hasError("payment_in_progress") -> step(ProductPaymentStatus.PAYMENT_ALREADY_IN_PROGRESS)
                else -> throw error
            }
        }
    }

    /** Conflicting products not yet accepted, and the charge made at once when not yet warned of. */
    private suspend fun acceptanceRequired(method: PaymentMethodItem): AcceptanceRequiredInfo? {
        val conflicts = if (params.conflictsAccepted || info !is PaymentParams.PaymentInfo.Subscription) emptyList()
        else api.getConflictPlans(plan.id).await().mapNotNull { it.product.name }.distinct()
        val phase = plan.promoPhase ?: plan.firstPhase
        val showWarning = method.warningRequired && !params.warningShown && phase != null && !phase.isFreeForMethod(method.type)
        if (conflicts.isEmpty() && !showWarning) return null
        return AcceptanceRequiredInfo(
            name = product.name,
            price = if (showWarning) phase?.getFormattedPriceByMethod(method.type) else null,
            conflicts = conflicts.takeIf { it.isNotEmpty() }
        )
    }

    private suspend fun pay(method: PaymentMethodItem): PaymentStep = when (method) {
        is IndirectPaymentMethodItem -> step(ProductPaymentStatus.NEED_SHOW_INDIRECT_PAYMENT, indirectPayment = indirectPayment(method))
            // The payment is begun on the server: pending until it says paid.
            .also { ProductRepository.setPaymentStatus(product.id, PaymentStatus.Pending(plan.id)) }
        else -> {
            val invoiceId = createInvoice(method)
            val status = when (method) {
                is OperatorPaymentMethodItem -> api.payOperator(invoiceId).await().status
                is ExistingCardPaymentMethodItem -> api.payExistingCard(invoiceId, method.id).await().status
                is PromoPaymentMethodItem -> (api.payByPromo(invoiceId).await().data as? Map<*, *>)?.get("status") as? String
                // In-app purchases are bought through the store, not against an invoice.
                else -> throw IllegalArgumentException("Payment method ${method.type} is not supported")
            }
            if (status == STATUS_PAID) {
                SubscriptionsManager.onSubscriptionsChanged()
                step(ProductPaymentStatus.SUCCESS)
            } else {
                ProductRepository.setPaymentStatus(product.id, PaymentStatus.Pending(plan.id))
                step(ProductPaymentStatus.PAYMENT_ALREADY_IN_PROGRESS)
            }
        }
    }

    /** Card and cash methods pay against a new invoice; an external one fetches a form by plan id. */
    private suspend fun indirectPayment(method: IndirectPaymentMethodItem): IndirectPaymentItem = when (method) {
        is MellatNewCardPayment -> IndirectPaymentItem.mellatPayment(api.payMellat(createInvoice(method)).await(), method, plan, product)
        is NewCardPaymentMethod -> IndirectPaymentItem.newCardPayment(api.payNewCard(createInvoice(method)).await(), method, plan, product)
        is CashPaymentMethod -> IndirectPaymentItem.cashPayment(api.payByCash(createInvoice(method)).await(), method, plan, product)
        is ExternalPaymentMethod -> IndirectPaymentItem.externalPayment(api.getExternalPaymentForm(plan.id).await(), method, plan, product)
    }

    private suspend fun createInvoice(method: PaymentMethodItem): String {
        val promo = (info as? PaymentParams.PaymentInfo.Subscription)?.promoCode
        return api.createInvoice(plan.id, method.type, promo?.code).toSingle().await().data.id
    }

    private fun step(status: ProductPaymentStatus, indirectPayment: IndirectPaymentItem? = null, acceptance: AcceptanceRequiredInfo? = null) =
        PaymentStep(params, status, indirectPayment, acceptance)

    private companion object {
        const val STATUS_PAID = "paid"
    }
}
