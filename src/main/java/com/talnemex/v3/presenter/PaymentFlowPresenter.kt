/*
 * Runs a product purchase as a loop: startPaymentFlow passes the params to
 * StartPaymentFlowInteractor and acts on the returned status by signing in, showing details, a
 * warning, a payment page or an error. Several branches call startPaymentFlow again with updated
 * params, so a passed PIN check or an accepted warning resumes the same purchase with extra flags
 * set. The only state kept between calls is the params waiting for warning acceptance, and
 * onPaymentWarningAccepted does nothing unless showAcceptanceRequirement stored them first.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.contract.PaymentFlow
import com.talnemex.v3.interactors.payment.StartPaymentFlowInteractor
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPaymentParams
import com.talnemex.v3.items.ProductPaymentResponse
import com.talnemex.v3.items.ProductPaymentStatus
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.CashPaymentMethod
import com.talnemex.v3.items.payments.ExternalPaymentMethod
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.items.payments.MellatNewCardPayment
import com.talnemex.v3.items.payments.NewCardPaymentMethod

class PaymentFlowPresenter : MvpPresenter<PaymentFlow.View>(), PaymentFlow.Presenter {
    /**
     * Params to retry once the warning dialog is accepted; null while no warning is pending.
     */
    private var paimentToStartWhenWarningAccepted: ProductPaymentParams? = null
    val pinCodeValidator = bindChild(PinCodeValidatorPresenter()) { pinCodeValidator }

    private fun showAcceptanceRequirement(paymentResponse: ProductPaymentResponse) {
        if (paymentResponse.acceptanceRequirement != null) {
            // Copies the response params with warningShown and conflictsAccepted both true for the
            // retry; when acceptanceRequirement is null, nothing is stored and no dialog appears.
            paimentToStartWhenWarningAccepted = paymentResponse.params.copy(warningShown = true, conflictsAccepted = true)
            view?.showPaymentWarningDialog(paymentResponse.acceptanceRequirement)
        }
    }

    private fun showIndirectPaymentPage(result: ProductPaymentResponse) {
        result.indirectPayment?.let { showIndirectPaymentPageInternal(it) }
    }

    private fun showIndirectPaymentPageInternal(payment: IndirectPaymentItem) {
        // Picks the page by the method's type; a method of any other type opens nothing.
        when (payment.method) {
            is CashPaymentMethod -> view?.router?.showCashPayment(payment)
            is MellatNewCardPayment -> view?.router?.showMellatPaymentPage(payment)
            is NewCardPaymentMethod -> view?.router?.showNewCardPayment(payment)
            is ExternalPaymentMethod -> view?.router?.showExternalPayment(payment)
        }
    }

    private fun showPaymentMethodsList(result: ProductPaymentResponse, promo: PromoCodeItem?) {
        // Without a plan in the params, no method list is shown.
        result.params.plan?.let {
            view?.router?.showPaymentMethods(result.params.product, it, promo)
        }
    }

    private fun validatePin(paymentResponse: ProductPaymentResponse) {
        pinCodeValidator.validatePin {
            // After the PIN is accepted, the same params are retried with pinValidated set to
            // true.
            startPaymentFlow(paymentResponse.params.copy(pinValidated = true))
        }
    }

    override fun onPaymentWarningAccepted() {
        paimentToStartWhenWarningAccepted?.let(::startPaymentFlow)
        // Cleared after the retry starts, so a second acceptance does not start the payment twice.
        paimentToStartWhenWarningAccepted = null
    }

    fun showDetails(product: ProductItem) {
        // The elvis fallback to Unit keeps the lambda returning Unit even when the view or router
        // is null.
        val open = { view?.router?.showProductDetails(product.id) ?: Unit }
        // The PIN is asked first only when the account's security requires it.
        runWhileViewAttached(PinVerificationManager.isPinCheckRequiredForSecurity().toTask { required ->
            if (required) pinCodeValidator.validatePin(open) else open()
        })
    }

    fun startPaymentFlow(params: ProductPaymentParams) {
        runWhileViewAttached(StartPaymentFlowInteractor(params).toTask { result ->
            when (result.status) {
                ProductPaymentStatus.NEED_AUTH -> view?.router?.signIn()
                ProductPaymentStatus.NEED_SHOW_DETAILS -> showDetails(result.params.product)
                ProductPaymentStatus.ACCEPTANCE_REQUIRED -> showAcceptanceRequirement(result)
                ProductPaymentStatus.NEED_SHOW_INDIRECT_PAYMENT -> showIndirectPaymentPage(result)
                // The promo comes from the caller's params, not from result.params.
                ProductPaymentStatus.NEED_SHOW_METHODS -> showPaymentMethodsList(result, params.promo)
                ProductPaymentStatus.NEED_FILL_PROFILE -> view?.showFullNameRequiredError()
                ProductPaymentStatus.PAYMENT_ALREADY_IN_PROGRESS -> view?.showPaymentInProgressError()
                ProductPaymentStatus.PIN_CHECK_REQUIRED -> validatePin(result)
                else -> {
                }
            }
        })
    }
}
