package com.talnemex.v3.entities.payments

import com.talnemex.features.products.GetPlanDetails
import com.talnemex.kotlin.extensions.rx.flowAsObservable
import com.talnemex.v3.entities.payments.inapp.InAppBilling
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.payments.InAppPaymentMethod
import com.talnemex.v3.items.payments.PaymentMethodItem
import kotlinx.coroutines.flow.flowOf
import rx.Observable
import rx.Single
import java.util.concurrent.ConcurrentHashMap

/**
 * The ways each plan can be paid, loaded once per plan until [reset]. The store's in-app purchase
 * is offered only while its billing service is connected.
 */
class PaymentMethodsManager private constructor() {
    private val methods = ConcurrentHashMap<String, Observable<List<PaymentMethodItem>>>()

    fun methodsOf(plan: PlanItem): Single<List<PaymentMethodItem>> =
            methods.getOrPut(plan.id) {
                flowAsObservable { flowOf(GetPlanDetails.load(plan).paymentMethods) }
                        .map { list -> list.filter { it !is InAppPaymentMethod || InAppBilling.isConnected } }
                        // A failed load is not kept, so the next call asks again.
                        .doOnError { methods.remove(plan.id) }
                        .cache()
            }.toSingle()

    fun reset() = methods.clear()

    companion object {
        @JvmStatic
        val instance = PaymentMethodsManager()

        @JvmStatic
        fun getMethods(plan: PlanItem): Single<List<PaymentMethodItem>> = instance.methodsOf(plan)
    }
}
