package com.talnemex.v3.interactors.payment

import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.HttpError
import com.talnemex.api.TokenAuthenticator
import com.talnemex.data.subscriptions.InvoiceData
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.payments.PaymentMethodsManager
import com.talnemex.v3.entities.payments.PaymentsManager
import com.talnemex.v3.entities.payments.inapp.InAppBilling
import com.talnemex.v3.items.PaymentAcceptanceRequirement
import com.talnemex.features.payments.PaymentParams
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductPaymentParams
import com.talnemex.v3.items.ProductPaymentResponse
import com.talnemex.v3.items.ProductPaymentStatus
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.CashPaymentMethod
import com.talnemex.v3.items.payments.ExternalPaymentMethod
import com.talnemex.v3.items.payments.InAppPaymentMethod
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.items.payments.IndirectPaymentMethodItem
import com.talnemex.v3.items.payments.MellatNewCardPayment
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import com.talnemex.v3.items.payments.PaymentMethodItem

import rx.Single

/**
 * Holds the request for one attempt to start a payment and turns it into one status. The flags in
 * paymentParams (pinValidated, detailsShown, conflictsAccepted, warningShown) and the chosen
 * paymentMethod let later calls with updated params skip checks already passed.
 */
data class StartPaymentFlowInteractor(val paymentParams: ProductPaymentParams) : SingleInteractor<ProductPaymentResponse, NoParams> {
    /**
     * Checks run in a fixed order: auth, PIN, plan details, method choice, acceptance, then
     * payment. The first check that fails returns its status at once, so a later check never runs
     * before an earlier one passes.
     */
    override fun interact(params: NoParams): Single<ProductPaymentResponse> = when {
        TokenAuthenticator.getInstance().userNeedAuth() -> simpleResult(ProductPaymentStatus.NEED_AUTH)
        else -> isPinCheckRequired().flatMap { isPinCheckRequired ->
            when {
                isPinCheckRequired -> simpleResult(ProductPaymentStatus.PIN_CHECK_REQUIRED)
                else -> {
                    val plan = paymentParams.plan
                    when {
                        // Because && binds tighter than ||, this reads (hasMorePlans &&
                        // !detailsShown) || plan == null. With more plans and details not yet
                        // shown, details are asked for even when a plan is set. With no plan,
                        // details are always asked for. In the else branch plan is smart-cast to
                        // non-null.
                        paymentParams.product.productPlans.hasMorePlans && !paymentParams.detailsShown || plan == null -> simpleResult(ProductPaymentStatus.NEED_SHOW_DETAILS)
                        else -> startImmediatePaymentIfPossible(plan)
                    }
                }
            }
        }
    }

    private fun startImmediatePaymentIfPossible(plan: PlanItem): Single<ProductPaymentResponse> = PaymentMethodsManager.getMethods(plan).flatMap { methods ->
        when {
            // A single method is used without asking. With two or more methods and none chosen,
            // the user must pick one.
            methods.size > 1 && paymentParams.paymentMethod == null -> simpleResult(ProductPaymentStatus.NEED_SHOW_METHODS)
            else -> {
                // Thrown inside flatMap, so it becomes an error of the Single. It is not an
                // HttpError, so onErrorReturn rethrows it.
                if (methods.isEmpty()) throw IllegalArgumentException("Payment method not found")
                // A method already in paymentParams wins over the list, and it is not checked
                // against the list.
                val paymentMethod = paymentParams.paymentMethod ?: methods[0]
                findConflictProductsNames(plan).flatMap { conflictProducts ->
                    startPaymentBySelectedMethod(paymentMethod, plan, conflictProducts)
                }
            }
        }
    }.onErrorReturn {
        // Covers errors from method loading, the conflict lookup, invoice creation and payment.
        // Only the HttpError codes known to tryGetErrorStatus become a normal response; any other
        // error is rethrown unchanged.
        tryGetErrorStatus(it)?.let {
            ProductPaymentResponse(paymentParams, it)
        } ?: throw it
    }

    /**
     * Returns null for errors of other types or with other codes, which tells the caller to
     * propagate the error.
     */
    private fun tryGetErrorStatus(error: Throwable): ProductPaymentStatus? {
        if (error is HttpError) {
            when {
                error.hasError("requires_full_name_in_profile") -> return ProductPaymentStatus.NEED_FILL_PROFILE
                error.hasError("payment_in_progress") -> return ProductPaymentStatus.PAYMENT_ALREADY_IN_PROGRESS
            }
        }
        return null
    }

    // Asks the user to accept conflicting products or the first paid phase price before paying
    internal fun startPaymentBySelectedMethod(method: PaymentMethodItem, plan: PlanItem, conflictProducts: List<String>) : Single<ProductPaymentResponse> {
        val shouldAcceptConflicts = conflictProducts.isNotEmpty() && !paymentParams.conflictsAccepted
        // A promo phase takes precedence over the plan's first phase when working out what the
        // user pays now.
        val phase = plan.promoPhase ?: plan.firstPhase
        // No warning is shown when there is no phase or the phase is free for this method type,
        // even if the method requires a warning.
        val shouldShowWarning = method.warningRequired && !paymentParams.warningShown && phase != null && !phase.isFreeForMethod(method.type)
        return when {
            shouldAcceptConflicts || shouldShowWarning -> {
                // Both parts can be set at once. For example, with one conflicting product and a
                // paid phase, a single response carries the conflict list and the price, so the
                // user accepts both together.
                val conflicts = if (shouldAcceptConflicts) conflictProducts else null
                val immediatePrice = if (shouldShowWarning) phase?.getFormattedPriceByMethod(method.type) else null
                acceptanceRequiredResult(immediatePrice, conflicts)
            }
            else -> when {
                // Methods that cannot pay immediately are cast to IndirectPaymentMethodItem and
                // answered with data for a separate payment screen.
                method.canPayImmediate -> payImmediate(plan, method)
                else -> indirectMethodResult(method as IndirectPaymentMethodItem, plan)
            }
        }
    }

    internal fun findConflictProductsNames(plan: PlanItem): Single<List<String>> = when {
        // Once conflicts are accepted, the network lookup is skipped and the list is empty, so no
        // acceptance is asked for conflicts again.
        paymentParams.conflictsAccepted -> Single.just(emptyList())
        else -> ApiSubscriptions().getConflictPlans(plan.id).map { conflictProducts ->
            conflictProducts.mapNotNull { it.product.name }.distinct()
        }
    }

    private fun isPinCheckRequired(): Single<Boolean> = when {
        // A PIN already validated in these params skips the security check.
        paymentParams.pinValidated -> Single.just(false)
        else -> PinVerificationManager.isPinCheckRequiredForSecurity()
    }

    /**
     * Every response carries the same paymentParams, so a follow-up call can reuse them.
     */
    private fun simpleResult(status: ProductPaymentStatus) = Single.just(ProductPaymentResponse(paymentParams, status))

    private fun indirectMethodResult(method: IndirectPaymentMethodItem, plan: PlanItem): Single<ProductPaymentResponse> =
        getIndirectPayment(method, plan).map { ProductPaymentResponse(paymentParams, ProductPaymentStatus.NEED_SHOW_INDIRECT_PAYMENT, data = it) }

    private fun acceptanceRequiredResult(immediatePaymentPrice: String?, conflictProducts: List<String>?): Single<ProductPaymentResponse> =
            Single.just(ProductPaymentResponse(paymentParams, ProductPaymentStatus.ACCEPTANCE_REQUIRED,
                    PaymentAcceptanceRequirement(paymentParams.product, immediatePaymentPrice, conflictProducts)))

    /**
     * For in-app billing, startPayment is called while this Single is built, and SUCCESS is
     * emitted at once without waiting for the billing result. Other methods first create an
     * invoice, then pay it by id, and emit SUCCESS only when that payment call completes.
     */
    private fun payImmediate(plan: PlanItem, method: PaymentMethodItem): Single<ProductPaymentResponse> = when (method) {
        is InAppPaymentMethod -> {
            InAppBilling.startPayment(paymentParams.product.id, PaymentPlan.SubscriptionPlan(plan.id, plan.name), method,
                    PaymentParams.PaymentInfo.Subscription(paymentParams.product.productPlans.hasMorePlans, paymentParams.product.name,
                            paymentParams.product.id, plan, method, paymentParams.promo))
            Single.just(ProductPaymentResponse(paymentParams, ProductPaymentStatus.SUCCESS))
        }
        else -> createInvoice(plan, method).flatMap { invoice ->
            PaymentsManager.payImmediate(paymentParams.product, plan, method, invoice.id)
                    .toSingle { ProductPaymentResponse(paymentParams, ProductPaymentStatus.SUCCESS) }
        }
    }

    /**
     * Card, Mellat and cash payments need an invoice first and pay by its id. External payments
     * fetch a form by plan id with no invoice. An unsupported type throws, and that error reaches
     * onErrorReturn and is rethrown.
     */
    private fun getIndirectPayment(method: IndirectPaymentMethodItem, plan: PlanItem): Single<IndirectPaymentItem> = when (method) {
        is MellatNewCardPayment -> createInvoice(plan, method).flatMap { invoice ->
            ApiSubscriptions().payMellat(invoice.id).map {
                IndirectPaymentItem.mellatPayment(it, method, plan, paymentParams.product)
            }
        }
        is NewCardPaymentMethod -> createInvoice(plan, method).flatMap { invoice ->
            ApiSubscriptions().payNewCard(invoice.id).map {
                IndirectPaymentItem.newCardPayment(it, method, plan, paymentParams.product)
            }
        }
        is CashPaymentMethod -> createInvoice(plan, method).flatMap { invoice ->
            ApiSubscriptions().payByCash(invoice.id).map {
                IndirectPaymentItem.cashPayment(it, method, plan, paymentParams.product)
            }
        }
        is ExternalPaymentMethod -> ApiSubscriptions().getExternalPaymentForm(plan.id).map { extPayment ->
            IndirectPaymentItem.externalPayment(extPayment, method, plan, paymentParams.product)
        }
        else -> throw IllegalArgumentException("Payment method not supported")
    }

    /**
     * The promo defaults to the one in paymentParams, and only its code is sent. When there is no
     * promo, promoCode is null.
     */
    private fun createInvoice(
        plan: PlanItem,
        method: PaymentMethodItem,
        promo: PromoCodeItem? = paymentParams.promo): Single<InvoiceData> = ApiSubscriptions().createInvoice(
        planId = plan.id,
        methodName = method.type,
        promoCode = promo?.code
    ).map { it.data }.toSingle()
}
