/*
 * Wraps the Play Billing client in a singleton that connects on demand, launches subscription
 * purchases and sends the purchases it receives to PurchaseValidator. After the first foreground,
 * initOnForeground passes each emitted profile id to resetBilling. resetBilling drops the client
 * and either just reconnects, for the last validated user, or queries that user's owned
 * subscriptions and validates them. startPayment stores a PendingPurchase under the SKU once the
 * flow launches, and the purchases listener takes it out again so validation gets the product,
 * plan and analytics info. Every change of the connected flag resets PaymentMethodsManager.
 */
package com.talnemex.v3.entities.payments.inapp

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.talnemex.features.payments.PaymentParams.PaymentInfo
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.kotlin.extensions.rx.subscribeByCompletable
import com.talnemex.kotlin.extensions.rx.subscribeByObservable
import com.talnemex.kotlin.extensions.rx.subscribeBySingle
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.utils.Logger
import com.talnemex.connectivity.ForegroundHelper
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import com.talnemex.v3.entities.payments.PaymentMethodsManager
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.entities.payments.PurchaseValidator
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.payments.InAppPaymentMethod
import com.talnemex.tools.preferences.StringPreference
import rx.Completable
import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

object InAppBilling {
    private var billingClient: BillingClient? = null
    /**
     * True only after the latest setup finished with code 0; it is written only through
     * setConnected, so each flip resets the payment methods.
     */
    private var connected = false

    /**
     * Payments started from [startPayment], keyed by SKU, so the purchases listener
     * can validate the resulting purchase with its product, plan and analytics info.
     */
    private val pendingPurchases = ConcurrentHashMap<String, PendingPurchase>()

    /**
     * For each purchase, looks up the pending entry by the first SKU. A purchase whose SKU has no
     * entry is still validated, with null product, plan and info.
     */
    private val listener = PurchasesUpdatedListener { result, purchases ->
        val code = result.responseCode
        Logger.log(this, "purchasesUpdated $code")

        // 0 is OK, 7 is ITEM_ALREADY_OWNED
        if ((code == 0 || code == 7) && purchases != null) {
            purchases.forEach { purchase ->
                val sku = purchase.skus.firstOrNull()
                val pending = sku?.let { pendingPurchases[it] }
                // Removing the entry after reading it means a later update for the same SKU
                // validates without the pending data.
                sku?.let { pendingPurchases.remove(it) }
                // The validation runs without being awaited or retried here.
                purchase.validateInApp(pending).subscribeByCompletable { }
            }
        }
    }

    /**
     * Reuses the cached client, or builds and caches a new one, and calls startConnection each
     * time. onConnected gets the client and the setup code and decides for itself what to do when
     * the code is not 0.
     */
    private fun startConnection(onConnected: ((BillingClient, Int) -> Unit)? = null) {
        val client = billingClient
                ?: buildBillingClient().also {
                    billingClient = it
                }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                val code = result.responseCode
                Logger.log(this, "onConnected $code")
                // Any setup code other than 0 marks the service as disconnected.
                setConnected(code == 0)
                onConnected?.invoke(client, code)
            }

            // Only logged: the connected flag is left as it was, and the next
            // runOnUiWithConnectedService call connects again.
            override fun onBillingServiceDisconnected() {
                Logger.debug(this, "onDisconnected")
            }
        })
    }

    private fun buildBillingClient(): BillingClient {
        return BillingClient.newBuilder(TvApplication.instance)
                .setListener(listener)
                .enablePendingPurchases()
                .build()
    }

    /**
     * Posts through ThreadUtils.post, then connects. The action runs only when setup returns 0;
     * otherwise it is dropped without notice.
     */
    private fun runOnUiWithConnectedService(l: (billingClient: BillingClient) -> Unit) {
        ThreadUtils.post {
            startConnection { client, code ->
                if (code == 0) {
                    l(client)
                }
            }
        }
    }

    /**
     * With a null pending entry, the product identity, plan and analytics info are all passed as
     * null. A productId is wrapped as ProductIdentity.Subscription.
     */
    private fun Purchase.validateInApp(pending: PendingPurchase?): Completable {
        Logger.log(this@InAppBilling, "validateInApp $skus")
        return PurchaseValidator.validate(
                originalJson,
                signature,
                pending?.productId?.let { ProductIdentity.Subscription(it) },
                pending?.plan,
                pending?.analyticInfo
        )
    }

    /**
     * A non-null validationCheck means a wait is already running, so only one wait runs at a time.
     * When the network is up, the wait connects and clears the field so that later calls can wait
     * again.
     */
    fun checkServiceBillingAvailabilityIfNeeded() {
        if (validationCheck == null && !connected) {
            validationCheck = ConnectionManager.waitUntilConnected()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeByCompletable(
                            onComplete = {
                                startConnection()
                                validationCheck = null
                            }
                    )
        }
    }

    private var validationCheck: Subscription? = null

    private val lastValidatedUser = StringPreference("last_user_with_checked_inapp")

    /**
     * Clearing the client makes the next connection build a new one. For example, with last user
     * "a", id "a" only reconnects and id "b" validates purchases. A null id that differs from the
     * stored value does nothing further, because validatePurchasesForUser skips blank ids.
     */
    private fun resetBilling(userId: String?) {
        val last = lastValidatedUser.value
        Logger.log(this, "resetBilling currentUser - $userId lastUser - $last")
        billingClient = null
        setConnected(false)
        if (userId == last) {
            checkServiceBillingAvailabilityIfNeeded()
        } else {
            validatePurchasesForUser(userId)
        }
    }

    /**
     * Resets only on a change, so two calls of setConnected(false) in a row reset once.
     */
    private fun setConnected(value: Boolean) {
        val changed = value != connected
        connected = value
        if (changed) {
            PaymentMethodsManager.instance.reset()
        }
    }

    /**
     * Skips null or blank ids and the user already recorded. queryPurchases runs on the io
     * scheduler, and each owned purchase is validated through flatMap. The user is recorded only
     * on completion, so an error leaves the stored user unchanged and a later reset tries again.
     */
    private fun validatePurchasesForUser(userId: String?) {
        if (!userId.isNullOrBlank() && userId != lastValidatedUser.value) {
            runOnUiWithConnectedService { client ->
                Logger.debug(this@InAppBilling, "load products for new user")
                Single.fromCallable<Purchase.PurchasesResult> {
                    client.queryPurchases("subs")
                }
                        .flatMapObservable { productsResult ->
                            Logger.log(InAppBilling, "products loaded with code ${productsResult.responseCode}")
                            // A non-zero code or a null list gives an empty stream. That stream
                            // still completes, so the user is recorded as validated.
                            if (productsResult.responseCode == 0 && productsResult.purchasesList != null) {
                                Logger.debug(InAppBilling, "loaded ${productsResult.purchasesList?.size} products")
                                Observable.from(productsResult.purchasesList)
                            } else {
                                Observable.empty()
                            }
                        }
                        .doOnError { }
                        .flatMap { it.validateInApp(null).toObservable<Any>() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted { lastValidatedUser.value = userId }
                        .subscribeByObservable { }
            }
        }
    }

    /**
     * Ends and clears only a ready client; a client that is not ready is kept. The connected flag
     * is not changed here.
     */
    fun disconnect() {
        Logger.debug(this@InAppBilling, "disconnect")
        if (billingClient?.isReady == true) {
            billingClient?.endConnection()
            billingClient = null
        }
    }

    /**
     * Setting the stored user back to its default lets the already-validated check pass for the
     * current user, so their purchases are queried again.
     */
    fun forceValidatePurchases() {
        ProfileCache.getCurrentProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBySingle { user ->
                    lastValidatedUser.value = lastValidatedUser.defaultValue
                    validatePurchasesForUser(user?.id)
                }
    }

    val isConnected: Boolean
        get() = connected

    /**
     * Waits for the first foreground state, then keeps listening for profile changes. Each emitted
     * id goes through resetBilling.
     */
    fun initOnForeground() {
        ForegroundHelper.observeForegroundState().filter { it }.first().subscribeByObservable {
            ProfileCache.observeCurrentProfile()
                    .map { it?.id }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeByObservable { resetBilling(it) }
        }
    }

    private class PendingPurchase(
            val productId: String,
            val plan: PaymentPlan.SubscriptionPlan,
            val analyticInfo: PaymentInfo
    )

    /**
     * Does nothing unless there is a started activity that is not finishing. The SKU details are
     * queried for method.id as a subscription, and the flow stops if none come back.
     */
    fun startPayment(
            productId: String,
            plan: PaymentPlan.SubscriptionPlan,
            method: InAppPaymentMethod,
            analyticInfo: PaymentInfo
    ) {
        val activity = LastStartedActivityLink.getActivity()
        if (activity != null && !activity.isFinishing) {
            runOnUiWithConnectedService { client ->
                Logger.debug(this@InAppBilling, "startPayment")
                // The store's billing flow takes the SKU's details, which are asked of the store first.
                val skuParams = SkuDetailsParams.newBuilder().setSkusList(listOf(method.id)).setType("subs").build()
                client.querySkuDetailsAsync(skuParams) { _, details ->
                    val skuDetails = details?.firstOrNull() ?: return@querySkuDetailsAsync
                    val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build()
                    val result = client.launchBillingFlow(activity, flowParams).responseCode
                    if (result == 0) {
                        // Stored only when the flow launched with code 0. The key is method.id,
                        // which must match the purchase's first SKU for the listener to find this
                        // entry.
                        pendingPurchases[method.id] = PendingPurchase(productId, plan, analyticInfo)
                    }
                }
            }
        }
    }
}
