/*
 * Wraps a Retrofit interface in Rx Singles and Observables for the signed-in user's products,
 * plans, subscriptions, purchases and payments. Paged lists go through the recursive all helper,
 * which asks for pages of PAGE items one after another and joins them in server order into a
 * single list. Calls that send parameters build them with query, which adds only the non-null
 * pairs to ApiUtils' default query. ApiHolder.SessionState reads getSubscriptions to decide
 * whether a subscription is in force.
 */
package com.talnemex.api

import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.data.subscriptions.InAppValidationData
import com.talnemex.v3.dto.FeaturedProductDto
import com.talnemex.v3.dto.subscriptions.ProductDto
import com.talnemex.v3.dto.subscriptions.PurchaseDto
import com.talnemex.v3.dto.subscriptions.RentPlanDto
import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import rx.Observable
import rx.Single

/** Products, plans, subscriptions and payments of the signed-in user. */
class ApiSubscriptions {

    /**
     * Built once per ApiSubscriptions instance from the token client, so every call below goes
     * through it.
     */
    private val rest: RestApiSubscriptionsInterface =
        ApiClientFactory.createRest(RestApiSubscriptionsInterface::class.java, ApiClient.getTokenClient())

    /**
     * A pair whose value is null is left out of the map, so optional parameters are never sent as
     * empty keys.
     */
    private fun query(vararg pairs: Pair<String, String?>): Map<String, String> =
        ApiUtils.getDefQuery().apply { pairs.forEach { (k, v) -> if (v != null) put(k, v) } }

    /** Every page of a paged list. */
    private fun <T> all(page: (offset: Int, limit: Int) -> Observable<ListItemsResponse<T>>, offset: Int = 0): Observable<List<T>> =
        page(offset, PAGE).concatMap { response ->
            val next = offset + response.data.size
            // Stops on a short page or once the offset reaches meta.total (0 when meta is null, so
            // one page only). With a total of 120 the offsets are 0, 50 and 100, and the last page
            // of 20 ends the loop, giving 50+50+20 items.
            if (response.data.size < PAGE || next >= response.meta?.total ?: 0) Observable.just(response.data)
            else all(page, next).map { response.data + it }
        }

    /**
     * Pages are fetched one by one until all have arrived, so a failure on any page fails the
     * whole Single.
     */
    fun getSubscriptions(): Single<List<SubscriptionDto>> = all({ o, l -> rest.getSubscriptions(o, l) }).toSingle()

    /**
     * The getter would clash on the JVM with getSubscriptions(), so Java sees it as
     * subscriptions().
     */
    @get:JvmName("subscriptions")
    val subscriptions: Single<List<SubscriptionDto>> get() = getSubscriptions()

    /**
     * The same as getFeaturedProducts with no markers filter.
     */
    val featuredProducts: Single<List<FeaturedProductDto>> get() = getFeaturedProducts(null)

    fun getFeaturedProducts(markers: String?): Single<List<FeaturedProductDto>> =
        all({ o, l -> rest.featuredProducts(o, l, markers) }).toSingle()

    fun getFeaturedProduct(id: String, promoId: String?): Single<FeaturedProductDto> =
        rest.featuredProductById(id, promoId).map { it.data }.toSingle()

    val products: Single<List<ProductDto>> get() = all({ o, l -> rest.getProducts(offset = o, limit = l) }).toSingle()

    /**
     * The ids are sent as one comma-separated id parameter.
     */
    fun getProducts(ids: List<String>): Single<List<ProductDto>> =
        all({ o, l -> rest.getProducts(id = ids.joinToString(","), offset = o, limit = l) }).toSingle()

    fun getPromoCode(code: String) = rest.promoCode(code).map { it.data }.toSingle()

    fun getPromoProducts(promoId: String): Single<List<ProductDto>> =
        all({ o, l -> rest.promoProducts(o, l, promoId) }).toSingle()

    fun getProductsByContentIds(ids: List<String>): Single<List<ProductDto>> =
        all({ o, l -> rest.getProducts(resourceIds = ids.joinToString(","), offset = o, limit = l) }).toSingle()

    /**
     * An empty confirmationId becomes null, so confirmation_id is left out of the query.
     */
    fun unsubscribe(id: String, confirmationId: String): Observable<BaseServerResponse> =
        rest.unsubscribe(query("confirmation_id" to confirmationId.ifEmpty { null }), id)

    fun getConflictPlans(planId: String) = rest.getConflictPlans(planId).map { it.data }.toSingle()

    /**
     * A null payment method or promo code is omitted from the request.
     */
    fun createInvoice(planId: String, methodName: String?, promoCode: String?) =
        rest.createInvoices(query("plan_id" to planId, "payment_method_type" to methodName, "promo_code" to promoCode))

    /**
     * An empty data list makes first() throw, which the Single reports as an error.
     */
    fun getPayment(id: String) = rest.getPayments(id).map { it.data.first() }.toSingle()

    fun getPaymentMethods() = rest.getPaymentMethods(query())

    fun deletePaymentMethod(id: String) = rest.deletePaymentMethod(query(), id)

    fun validateInApp(data: String, signature: String): Observable<InAppValidationData> =
        rest.validateInApp(query(), data, signature).map { it.data }

    fun getInAppValidationStatus(id: String): Single<InAppValidationData> =
        rest.getInAppValidationStatus(query(), id).map { it.data }.toSingle()

    fun payMellat(invoiceId: String) = rest.payMellat(invoiceId).map { it.data }.toSingle()

    fun payOperator(invoiceId: String) = rest.payOperator(invoiceId).map { it.data }.toSingle()

    fun payByCash(invoiceId: String) = rest.payByCash(invoiceId).map { it.data }.toSingle()

    /**
     * Emits the whole server response, not its data.
     */
    fun payByPromo(invoiceId: String) = rest.payByPromo(invoiceId).toSingle()

    fun payExistingCard(invoiceId: String, methodId: String) = rest.payWithExistingCard(invoiceId, methodId).map { it.data }.toSingle()

    fun payNewCard(invoiceId: String) = rest.payWithNewCard(invoiceId).map { it.data }.toSingle()

    fun getExternalPaymentForm(planId: String) = rest.getExternalPayment(query(), planId).map { it.data }.toSingle()

    /** One page of the user's rents and purchases of content. */
    fun getPurchases(offset: Int, limit: Int): Single<List<PurchaseDto>> =
        rest.getPurchases(offset = offset, limit = limit).map { it.data }.toSingle()

    /** The user's rents and purchases of the given movies. */
    fun getMoviesPurchases(ids: List<String>): Single<List<PurchaseDto>> =
        all({ o, l -> rest.getPurchases(ids.joinToString(","), o, l) }).toSingle()

    /** The rent ("tvod") or purchase ("est") plans of the given content ids. */
    fun getRentPlans(ids: List<String>, type: String): Single<List<RentPlanDto>> =
        all({ o, l -> rest.getRentPlans(ids.joinToString(","), type, o, l) }).toSingle()

    private companion object {
        // The page size asked for, and also the size under which a page is taken as the last.
        const val PAGE = 50
    }
}
