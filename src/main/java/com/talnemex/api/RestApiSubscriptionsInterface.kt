/*
 * Declares the Retrofit endpoints for subscriptions, products, payments and content purchases,
 * each returning an RxJava Observable whose request runs when it is subscribed. Lists are paged
 * with page[offset] and page[limit]. The companion's query strings are spliced into the annotation
 * paths, so they must stay const val compile-time constants. Payment is built around invoices:
 * createInvoices yields one, and the pay endpoints take an invoice id, with one endpoint for each
 * payment method.
 */
package com.talnemex.api

import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.subscriptions.InAppValidationData
import com.talnemex.data.subscriptions.InvoiceData
import com.talnemex.data.subscriptions.PaymentMethodData
import com.talnemex.v3.dto.ExternalPaymentFormDto
import com.talnemex.v3.dto.FeaturedProductDto
import com.talnemex.v3.dto.NestedProductDto
import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.dto.subscriptions.ProductDto
import com.talnemex.v3.dto.subscriptions.PromoCodeDto
import com.talnemex.v3.dto.subscriptions.PurchaseDto
import com.talnemex.v3.dto.subscriptions.RentPlanDto
import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import retrofit.http.DELETE
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.Headers
import retrofit.http.POST
import retrofit.http.Path
import retrofit.http.Query
import retrofit.http.QueryMap
import rx.Observable

interface RestApiSubscriptionsInterface {

    /**
     * The fixed SUBSCRIPTION query expands each subscription's plan with its product, phase and
     * autorenew, so these come back in the same response.
     */
    @GET("/v1/subscriptions.json?$SUBSCRIPTION")
    fun getSubscriptions(@Query("page[offset]") offset: Int,
                         @Query("page[limit]") limit: Int): Observable<ListItemsResponse<SubscriptionDto>>

    /**
     * The map is sent as query parameters, alongside the subscription id in the path.
     */
    @DELETE("/v3/subscriptions/{id}")
    fun unsubscribe(@QueryMap params: Map<String, String>,
                    @Path("id") id: String): Observable<BaseServerResponse>

    @GET("/v1/subscriptions/products/{id}.json?$FEATURED_PRODUCT")
    fun featuredProductById(@Path("id") id: String,
                            @Query("catalog_promo_id") promoId: String? = null): Observable<OneItemResponse<FeaturedProductDto>>

    /**
     * The filter is fixed to base products sorted by relevance; markersIn narrows the list further
     * only when it is given.
     */
    @GET("/v1/subscriptions/products.json?filter[type_in]=base&sort=relevance&$FEATURED_PRODUCT")
    fun featuredProducts(@Query("page[offset]") offset: Int,
                         @Query("page[limit]") limit: Int,
                         @Query("filter[markers_include]") markersIn: String? = null): Observable<ListItemsResponse<FeaturedProductDto>>

    @POST("/v1/payments/invoices.json")
    fun createInvoices(@QueryMap params: Map<String, String>): Observable<OneItemResponse<InvoiceData>>

    @GET("/v1/payments.json")
    fun getPayments(@Query("filter[id_in]") id: String): Observable<ListItemsResponse<PaymentDto>>

    @GET("/v1/payments/payment_methods.json")
    fun getPaymentMethods(@QueryMap params: Map<String, String>): Observable<ListItemsResponse<PaymentMethodData>>

    @FormUrlEncoded
    @POST("/v1/payments/android_purchases.json")
    fun validateInApp(@QueryMap params: Map<String, String>,
                      @Field("data") data: String,
                      @Field("signature") signature: String): Observable<OneItemResponse<InAppValidationData>>

    @GET("/v1/payments/android_purchases/status.json")
    fun getInAppValidationStatus(@QueryMap params: Map<String, String>,
                                 @Query("id") id: String): Observable<OneItemResponse<InAppValidationData>>

    @POST("/v1/payments/mellat_new_card")
    fun payMellat(@Query("invoice_id") invoiceId: String): Observable<OneItemResponse<PaymentDto>>

    @POST("/v1/payments/operator.json")
    fun payOperator(@Query("invoice_id") invoiceId: String): Observable<OneItemResponse<PaymentDto>>

    @POST("/v1/payments/cash.json")
    fun payByCash(@Query("invoice_id") invoiceId: String): Observable<OneItemResponse<PaymentDto>>

    @POST("/v1/payments/promo_code.json")
    fun payByPromo(@Query("invoice_id") invoiceId: String): Observable<OneItemResponse<Any>>

    @POST("/v1/payments/existing_card.json")
    fun payWithExistingCard(@Query("invoice_id") invoiceId: String,
                            @Query("payment_method_id") methodId: String): Observable<OneItemResponse<PaymentDto>>

    @POST("/v1/payments/new_card.json")
    fun payWithNewCard(@Query("invoice_id") invoiceId: String): Observable<OneItemResponse<PaymentDto>>

    @DELETE("/v1/payments/payment_methods/{id}")
    fun deletePaymentMethod(@QueryMap params: Map<String, String>,
                            @Path("id") id: String): Observable<BaseServerResponse>

    /**
     * max-stale=3600 lets an HTTP cache answer with a response up to an hour stale. The fields
     * limit each conflicting plan to its id and its product's id and name.
     */
    @Headers("Cache-Control: max-stale=3600")
    @GET("/v1/subscriptions/plans.json?expand[plan]=product&fields[plan]=id,product&fields[product]=id,name")
    fun getConflictPlans(@Query("filter[conflict_with_plan_id_eq]") planId: String): Observable<ListItemsResponse<NestedProductDto>>

    @GET("/v1/subscriptions/promo_codes/{code}.json")
    fun promoCode(@Path("code") code: String): Observable<OneItemResponse<PromoCodeDto>>

    /**
     * promoId has no default but is nullable; passing null drops catalog_promo_id from the
     * request.
     */
    @GET("/v1/subscriptions/products.json?filter[type_in]=base&sort=relevance&$PROMO_PRODUCT")
    fun promoProducts(@Query("page[offset]") offset: Int,
                      @Query("page[limit]") limit: Int,
                      @Query("catalog_promo_id") promoId: String?,
                      @Query("filter[markers_include]") markersIn: String? = null): Observable<ListItemsResponse<ProductDto>>

    /**
     * offset and limit come after the defaulted filters, so a caller who leaves the filters out
     * must pass them by name.
     */
    @GET("/v1/subscriptions/products.json?filter[type_in]=base&$PRODUCT")
    fun getProducts(@Query("filter[included_add_on_products_id_in]") addOn: String? = null,
                    @Query("filter[resource_id_in]") resourceIds: String? = null,
                    @Query("filter[id_in]") id: String? = null,
                    @Query("page[offset]") offset: Int,
                    @Query("page[limit]") limit: Int): Observable<ListItemsResponse<ProductDto>>

    /**
     * This returns a form for the given plan rather than an invoice; params go in the query
     * string.
     */
    @POST("/v1/payments/external")
    fun getExternalPayment(@QueryMap params: Map<String, String>,
                           @Query("plan_id") planId: String): Observable<OneItemResponse<ExternalPaymentFormDto>>

    /** The user's rents and purchases of content, newest first; optionally only those of the given content ids. */
    @GET("/v1/purchases.json?$PURCHASE")
    fun getPurchases(@Query("filter[resource_id_in]") resourceIds: String? = null,
                     @Query("page[offset]") offset: Int,
                     @Query("page[limit]") limit: Int): Observable<ListItemsResponse<PurchaseDto>>

    /** The rent (tvod) or purchase (est) plans of the given content ids. */
    @GET("/v1/purchases/plans.json")
    fun getRentPlans(@Query("filter[resource_id_in]") resourceIds: String,
                     @Query("filter[type_eq]") type: String,
                     @Query("page[offset]") offset: Int,
                     @Query("page[limit]") limit: Int): Observable<ListItemsResponse<RentPlanDto>>

    /**
     * Each string is a query fragment appended after "?" or "&" in a path. The expand[...] keys
     * pull related records into the response, and the fields[...] keys trim each type to the
     * listed attributes.
     */
    companion object {

        // Purchases
        const val PURCHASE = "expand[purchase]=plan.product,movie&fields[product]=id,name&fields[plan]=id,product&fields[movie]=id,name"

        // Subscriptions
        const val SUBSCRIPTION = "expand[subscription]=plan.product,phase,autorenew&fields[product]=id,name&fields[plan]=id,product"

        // Products
        const val PRODUCT = "fields[product]=id,name&expand[product]=plans.eligible_phase,plans.phases"
        // Built by concatenation. fields[product] lists the product attributes,
        // fields[product_feature] trims features to their name, and expand[product] brings in
        // features with their images, product images, plans, plan phases with promos, and the
        // eligible phase, all in one response.
        const val FEATURED_PRODUCT = "fields[product]=id,name" +
                ",description,subscription_page_title,subscription_page_subtitle,subscription_page_description_header," +
                "subscription_page_description,subscription_page_footer,markers" +
                "&fields[product_feature]=name" +
                "&expand[product]=" +
                "product_features," +
                "product_features.images," +
                "images," +
                "plans," +
                "plans.phases," +
                "plans.phases.promos," +
                "plans.eligible_phase"

        //Promo
        const val PROMO_PRODUCT = "fields[product]=id,name&expand[product]=plans.phases,plans.phases.promos,images"
    }
}
