/*
 * Data-bound view for picking a payment method. showState copies a screen state into observable
 * fields for the layout, a click on a method starts the presenter's payment flow, and dialogs and
 * routing are handed to an inner PaymentFlowView.
 */
package com.talnemex.v3.view

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import com.talnemex.adapters.IEventHandler
import com.talnemex.utils.binding.DiffObservableList
import com.talnemex.v3.contract.PaymentMethods
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.ScreenStatus
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.items.payments.PaymentMethodsContent

class PaymentMethodsView(
        viewContext: ViewContext
) : ObservableView<PaymentMethods.Presenter>(viewContext),
        PaymentMethods.View,
        IEventHandler {
    override val paymentFlow = PaymentFlowView(viewContext)
    /**
     * Read through on each access, so it always returns the flow view's router.
     */
    override val router get() = paymentFlow.router
    val methods = DiffObservableList<PaymentMethodItem>()
    val plan = ObservableField<PlanItem>()
    val conflictsLabel = ObservableField<String>("")
    val loading = ObservableBoolean()
    val pending = ObservableBoolean()
    val subscribed = ObservableBoolean()
    val idle = ObservableBoolean()
    val error = ObservableBoolean()

    fun closePaymentFlow() {
        // Skipped when no activity is bound or the activity is already finishing.
        activity?.takeIf { !(it.isFinishing) }?.finish()
    }

    fun onMethodClick(method: PaymentMethodItem) {
        presenter?.startPaymentFlow(method)
    }

    override fun showState(state: ScreenState<PaymentMethodsContent>) {
        loading.set(state.status == ScreenStatus.LOADING)
        // Only a CONTENT state with non-null content touches these fields; other statuses just
        // update loading and leave the last content in place.
        state.takeIf { it.status == ScreenStatus.CONTENT }?.content?.let { content ->
            methods.update(content.paymentMethods)
            plan.set(content.plan)
            // An empty list gives an empty label rather than null.
            conflictsLabel.set(content.conflictNames.takeIf { it.isNotEmpty() }?.joinToString(", ") ?: "")
            // Pending and Error are matched by type with is, while Subscribed and Idle are
            // compared by equality.
            pending.set(content.status is PaymentStatus.Pending)
            subscribed.set(content.status == PaymentStatus.Subscribed)
            idle.set(content.status == PaymentStatus.Idle)
            error.set(content.status is PaymentStatus.Error)
        }
    }
}
