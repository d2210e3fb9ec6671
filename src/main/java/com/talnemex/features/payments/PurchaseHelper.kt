/*
 * Runs a rent or subscription purchase as a series of steps. Each public entry point wraps its
 * inputs in PaymentParams and starts one coroutine job, which sends an analytics event and then
 * asks StartPaymentFlowInteractor for the next status. Each status is answered with navigation
 * through the router callback, a dialog pushed through updateDialogState, a PIN check, or a
 * recursive retry with updated flags. The job field is the shared state: starting a new flow
 * cancels the previous one, and declining the acceptance dialog cancels the current one.
 */
package com.talnemex.features.payments

import android.content.res.Resources
import com.talnemex.analytics.rentPaymentEvent
import com.talnemex.analytics.subscriptionPaymentEvent
import com.talnemex.analytics.toPaymentMethodType
import com.talnemex.v3.items.AlertDialogState
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.products.GetPlanDetails
import com.talnemex.libcommonutils.sendEvent
import com.talnemex.utils.Log
import com.talnemex.v3.items.AcceptanceRequiredInfo
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPaymentStatus
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.items.payments.CashPaymentMethod
import com.talnemex.v3.items.payments.ExternalPaymentMethod
import com.talnemex.v3.items.payments.MellatNewCardPayment
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import com.talnemex.v3.navigation.Router
import com.talnemex.leanback.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Dialogs are shown by passing a state to updateDialogState and hidden by passing null; navigate
 * receives a block that is run against a Router.
 */
class PurchaseHelper(
    private val resources: Resources,
    private val pinCodeInputHelper: PinCodeValidationHelper,
    private val updateDialogState: (AlertDialogState?) -> Unit,
    private val navigate: ((Router) -> Unit) -> Unit
) {
    /**
     * The payment coroutine currently in flight, or null when none is running.
     */
    private var job: Job? = null

    //==== public methods (tools for payment)
    //======================================================================================================

    suspend fun purchaseRent(
        purchase: ContentToPurchase,
        plan: PaymentPlan.RentPlan,
        acceptConflicts: Boolean,
        aliasShown: Boolean,
        fullNameFilled: Boolean,
        method: PaymentMethodItem,
        callback: () -> Unit
    ) {
        // The flags are passed by position, so aliasShown becomes warningShown and fullNameFilled
        // becomes detailsShown.
        startPaymentFlow(
            acceptConflicts,
            aliasShown,
            fullNameFilled,
            PaymentParams.PaymentInfo.Rent(plan, purchase, method),
            onCompleted = callback
        )
    }

    suspend fun subscribe(
        item: ProductItem,
        plan: PlanItem,
        promoCode: PromoCodeItem?,
        conflictsAccepted: Boolean,
        aliasShown: Boolean,
        fullNameFilled: Boolean,
        paymentMethod: PaymentMethodItem?,
        onCompleted: () -> Unit = {}
    ) {
        // True when the product offers more than one plan, e.g. a monthly and a yearly one.
        val hasOtherPlansToPurchase = item.plans.size > 1

        // The same positional mapping applies here: aliasShown becomes warningShown and
        // fullNameFilled becomes detailsShown.
        startPaymentFlow(
            conflictsAccepted,
            aliasShown,
            fullNameFilled,
            PaymentParams.PaymentInfo.Subscription(
                hasAdditionalPlans = hasOtherPlansToPurchase,
                productName = item.name,
                productId = item.id,
                plan = plan,
                method = paymentMethod,
                promoCode = promoCode
            ),
            onCompleted = onCompleted
        )
    }

    /**
     * Starts a subscription with every flag false, so the interactor may still ask for acceptance,
     * details or methods. If there is no plan or no payment method, it returns without starting
     * anything.
     */
    suspend fun subscribeImmediatelyOrStartPaymentFlow(item: ProductItem) {
        val plan = item.productPlans.getBestPlan() ?: return
        val paymentMethod = GetPlanDetails.load(plan).paymentMethods.firstOrNull() ?: return
        subscribe(item, plan, promoCode = null, false, false, false, paymentMethod = paymentMethod)
    }

    //==== private methods
    //======================================================================================================

    private fun cancelJob() {
        // Clearing the reference as well as cancelling keeps a later call from cancelling a job
        // that has already been stopped.
        job?.cancel()
        job = null
    }

    private fun hideDialog() {
        updateDialogState(null)
    }

    private fun trackPaymentAnalytics(params: PaymentParams) {
        val paymentType = params.paymentInfo
        // When no method type can be derived, no event is sent, but the purchase itself still goes
        // ahead.
        val methodType = paymentType.method.toPaymentMethodType() ?: return
        val event = when (paymentType) {
            is PaymentParams.PaymentInfo.Rent -> {
                rentPaymentEvent(
                    methodType,
                    paymentType.plan.name,
                    paymentType.purchase is ContentToPurchase.Season,
                    null
                )
            }
            is PaymentParams.PaymentInfo.Subscription -> {
                subscriptionPaymentEvent(
                    paymentType.productName,
                    methodType,
                    paymentType.plan.primaryPhase?.period?.isPeriodic == true,
                    paymentType.promoCode != null
                )
            }
        }
        sendEvent(event)
    }

    private fun showAlreadyInProgressDialog() {
        val msg = resources.getString(R.string.payment_in_progress_error)
        val ok = resources.getString(android.R.string.ok)

        updateDialogState(
            AlertDialogState(
                message = msg,
                positiveButtonText = ok,
                onPositiveButtonClick = { hideDialog() }
            )
        )
    }

    private fun showFillProfileDialog() {
        val msg = resources.getString(R.string.please_fill_your_full_name)
        val positive = resources.getString(R.string.go_to_profile)
        val negative = resources.getString(android.R.string.cancel)

        // The dialog is hidden before navigating, so it does not stay on screen above the profile
        // editor.
        updateDialogState(
            AlertDialogState(
                message = msg,
                positiveButtonText = positive,
                onPositiveButtonClick = {
                    hideDialog()
                    navigate { it.showCurrentProfileEditor() }
                },
                negativeButtonText = negative,
                onNegativeButtonClick = { hideDialog() }
            )
        )
    }

    // Suspends until the user confirms; declining cancels the running payment job
    private suspend fun showAcceptanceDialogAndWait(
        acceptanceRequiredPaymentInfo: AcceptanceRequiredInfo
    ) {
        // If name is "Gold" and a price exists, the name-with-price string is used. If the price
        // is null, plain "Gold" is used. If the name is null, promoName is null and the purchase
        // question below is used instead.
        val promoName = acceptanceRequiredPaymentInfo.name?.let { name ->
            acceptanceRequiredPaymentInfo
                .price
                ?.let { resources.getString(R.string.product_name_with_price, name, it) }
                ?: name
        }

        val message = if (promoName != null) {
            resources.getString(R.string.subscribe_question, promoName)
        } else {
            resources.getString(R.string.purchase_question, acceptanceRequiredPaymentInfo.price)
        }

        // A list such as ["A", "B"] becomes "A, B". An empty list or blank text yields null, so no
        // conflict paragraph is added.
        val conflicts = acceptanceRequiredPaymentInfo.conflicts
            ?.joinToString(", ")
            ?.takeIf { it.isNotBlank() }
            ?.let {
                resources.getString(R.string.plan_conflict_message, it)
            }

        // The question and the optional conflict paragraph are separated by a blank line.
        val msg = listOfNotNull(message, conflicts).joinToString("\n\n")
        val confirm = resources.getString(R.string.subscribe)
        val cancel = resources.getString(android.R.string.cancel)

        // This is a rendezvous channel: the confirm click hands a value to the receive call below,
        // which is already suspended waiting for it.
        val unsubscribeConfirmed = Channel<Unit>()
        try {
            updateDialogState(
                AlertDialogState(
                    message = msg,
                    positiveButtonText = confirm,
                    onPositiveButtonClick = {
                        hideDialog()
                        unsubscribeConfirmed.offer(Unit)
                    },
                    negativeButtonText = cancel,
                    onNegativeButtonClick = {
                        hideDialog()
                        cancelJob()
                    }
                )
            )

            // Confirming resumes this call and lets the caller retry. Cancelling calls cancelJob,
            // which cancels the job running this code, so receive throws and the retry after it
            // never runs.
            unsubscribeConfirmed.receive()
        } finally {
            // The channel is closed however the wait ended, whether by confirmation or by
            // cancellation.
            unsubscribeConfirmed.cancel()
        }
    }

    private suspend fun startPaymentFlow(
        conflictsAccepted: Boolean,
        warningShown: Boolean,
        detailsShown: Boolean,
        paymentInfo: PaymentParams.PaymentInfo,
        onCompleted: () -> Unit
    ) {
        // coroutineScope makes purchaseRent and subscribe suspend until the launched job ends. A
        // cancelled child does not fail this scope, so they then return normally.
        coroutineScope {
            // Cancels any earlier flow, so only the newest purchase started through this helper
            // keeps running.
            job?.cancel()
            job = launch {
                val params = PaymentParams(paymentInfo, conflictsAccepted, warningShown, detailsShown)
                trackPaymentAnalytics(params)
                purchaseInternal(params, onCompleted)
            }
            // Clears the reference once the job ends, whether it completed, failed or was
            // cancelled, unless a newer job has taken its place.
            job?.let { current -> current.invokeOnCompletion { if (job === current) job = null } }
        }
    }

    private suspend fun purchaseInternal(
        params: PaymentParams,
        onCompleted: () -> Unit
    ) {
        // The interactor is queried again on every call. Changed flags such as pinChecked,
        // conflictsAccepted and warningShown let it return a different status.
        val nextStep = StartPaymentFlowInteractor(params).execute()
        Log.logVerbose(this) { "purchaseInternal: $nextStep" }

        when (nextStep.status) {
            ProductPaymentStatus.NEED_AUTH -> {
                // The flow ends here after routing to sign-in; nothing here retries the purchase
                // afterwards.
                navigate { it.signIn() }
            }
            ProductPaymentStatus.NEED_FILL_PROFILE -> {
                showFillProfileDialog()
            }
            ProductPaymentStatus.PIN_CHECK_REQUIRED -> {
                // The block given to checkPin re-enters purchaseInternal with pinChecked set, so
                // the interactor can move past this status.
                pinCodeInputHelper.checkPin {
                    purchaseInternal(params.copy(pinChecked = true), onCompleted)
                }
            }
            ProductPaymentStatus.NEED_SHOW_DETAILS, ProductPaymentStatus.NEED_SHOW_METHODS -> {
                // Both statuses go through a PIN check before routing: to product details for a
                // subscription, or to the content's rent options for a rent.
                pinCodeInputHelper.checkPin {
                    navigate { router ->
                        when (val item = params.paymentInfo) {
                            is PaymentParams.PaymentInfo.Subscription -> {
                                router.showProductDetails(item.productId, item.promoCode)
                            }
                            is PaymentParams.PaymentInfo.Rent -> {
                                router.showRentsByContent(item.purchase, item.plan)
                            }
                        }
                    }
                }
            }
            ProductPaymentStatus.PAYMENT_ALREADY_IN_PROGRESS -> {
                showAlreadyInProgressDialog()
            }
            // This is the only branch that calls onCompleted; every other outcome ends the flow
            // without it.
            ProductPaymentStatus.SUCCESS -> onCompleted()

            ProductPaymentStatus.NEED_SHOW_INDIRECT_PAYMENT -> {
                // If the step carries no indirect payment, the flow ends with nothing shown.
                nextStep.indirectPayment?.let { showIndirectPaymentPageInternal(it) }
            }

            ProductPaymentStatus.ACCEPTANCE_REQUIRED -> {
                // If no acceptance info is present, the flow ends silently. Otherwise, after
                // confirmation the flow retries with conflictsAccepted and warningShown set to
                // true, so the interactor sees the conditions as accepted.
                nextStep.acceptance?.also {
                    showAcceptanceDialogAndWait(it)
                    purchaseInternal(
                        params.copy(conflictsAccepted = true, warningShown = true),
                        onCompleted
                    )
                }
            }
        }
    }

    /**
     * Picks the payment screen from the runtime class of the method. A method matching none of the
     * four classes is not routed anywhere.
     */
    private fun showIndirectPaymentPageInternal(payment: IndirectPaymentItem) {
        navigate { router ->
            when (payment.method) {
                is CashPaymentMethod -> {
                    router.showCashPayment(payment)
                }
                is MellatNewCardPayment -> {
                    router.showMellatPaymentPage(payment)
                }
                is NewCardPaymentMethod -> {
                    router.showNewCardPayment(payment)
                }
                is ExternalPaymentMethod -> {
                    router.showExternalPayment(payment)
                }
            }
        }
    }
}
