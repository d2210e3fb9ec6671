/*
 * Produces a live WatchAvailabilityState for one piece of content by running checks in a fixed
 * order. The order is EULA acceptance (only for free content when the user is not authorized),
 * platform support, live blackouts for channels, age and parental-control rules, and then a server
 * access check. Each stage hands off to the next through switchMap or flatMap, so when an upstream
 * source changes (EULA accepted, subscriptions changed, auth status) the later checks restart. If
 * access is allowed, PIN requirement and watch progress are combined into ReadyToWatch. If not,
 * auth status, subscriptions, purchasable products and payment statuses decide which
 * purchase-related state is emitted.
 */
package com.talnemex.v3.interactors.accessability

import com.talnemex.api.Api
import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.Ntp
import com.talnemex.api.TokenAuthenticator
import com.talnemex.app.TvApplication
import com.talnemex.cache.BlackoutsCache
import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.utils.Log
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.cache.WatchProgressCache
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.items.WithTimestamp
import com.talnemex.utils.SentenceWithLinksFactory
import rx.Observable
import rx.functions.Func2
import rx.schedulers.Schedulers

/**
 * Observes watch availability state of the [PlayableContentInfo]
 */
class ObserveWatchAvailabilityStateInteractor :
    ObservableInteractor<WatchAvailabilityState, PlayableContentInfo> {
    /**
     * Shared across interact calls. It is written when the parental-control PIN check reports
     * false for a flagged content. If the check later reports true for that same id, no PIN is
     * asked again until another flagged content overwrites it.
     */
    private var lastContentIdWithVerifiedPin: String? = null
    /**
     * Pairs the last emitted state with the content it was computed for, compared by equality. A
     * repeated interact for the same content then seeds the stream with that state instead of
     * Loading.
     */
    private var lastState: Pair<PlayableContentInfo?, WatchAvailabilityState> =
        null to WatchAvailabilityState.Loading

    /**
     * doOnNext sits before distinctUntilChanged, so the seed and every later value update
     * lastState. If the seed equals the first computed state, that repeat is dropped downstream.
     */
    override fun interact(params: PlayableContentInfo): Observable<WatchAvailabilityState> =
        observeState(params)
            .startWith(if (lastState.first == params) lastState.second else WatchAvailabilityState.Loading)
            .doOnNext { lastState = params to it }
            .distinctUntilChanged()

    /**
     * Free content watched by an unauthorized user requires EULA acceptance first,
     * otherwise platform restrictions are checked.
     */
    private fun observeState(content: PlayableContentInfo): Observable<WatchAvailabilityState> =
        if (content.free && !TokenAuthenticator.getInstance().isUserAuthorized) {
            // Once the EULA is accepted, this path continues into the platform check, so free
            // content still gets every later check.
            observeEulaAcceptance(content)
        } else {
            observePlatformRestrictions(content)
        }

    private fun observePlatformRestrictions(content: PlayableContentInfo): Observable<WatchAvailabilityState> =
        if ("android" !in content.platforms) {
            Observable.just<WatchAvailabilityState>(
                WatchAvailabilityState.RestrictedForPlatform(content.platforms)
            )
        } else {
            observeBlackouts(content)
        }

    /**
     * switchMap drops a pending config load when the preference flips to accepted. While the EULA
     * is not accepted, the state carries a sentence built from the loaded config.
     */
    private fun observeEulaAcceptance(content: PlayableContentInfo): Observable<WatchAvailabilityState> =
        EulaAcceptedPreference
            .observe()
            .switchMap { isEulaAccepted ->
                if (isEulaAccepted) {
                    observePlatformRestrictions(content)
                } else {
                    ConfigManager.getInstance()
                        .configAsync
                        .map<WatchAvailabilityState> { WatchAvailabilityState.EulaAcceptanceRequired(SentenceWithLinksFactory.getInstance().createEulaToWatchSentence(it)) }
                }
            }


    /**
     * Only CHANNEL content can be blacked out; every other type goes straight to the age rules.
     */
    private fun observeBlackouts(info: PlayableContentInfo): Observable<WatchAvailabilityState> =
        if (info.content.type == PlayableContent.Type.CHANNEL) {
            val ntp = Ntp.getInstance(TvApplication.getInstance())
            // now is read once, when this observable is built, and is not refreshed per emission.
            // The window is open at both ends: with startAt 1000 and endAt 2000, now 1000 or 2000
            // does not match.
            val now = ntp.currentTimeMillis
            // The first blackout covering now supplies the Unavailable message. If none covers it,
            // the age checks run.
            BlackoutsCache.getLiveBlackouts(info.content.id)
                .toObservable()
                .flatMap { blackouts ->
                    blackouts.firstOrNull { it.startAt < now && now < it.endAt }
                        ?.let { Observable.just<WatchAvailabilityState>(WatchAvailabilityState.Unavailable(it.message)) }
                        ?: observeAgeRestrictions(info)
                }
        } else {
            observeAgeRestrictions(info)
        }

    /**
     * Age checks apply only when content is flagged mayBeInappropriate and auth is not required.
     * In every other case the access check runs directly.
     */
    private fun observeAgeRestrictions(content: PlayableContentInfo): Observable<WatchAvailabilityState> =
        AuthStatus.observeNeedAuth()
            .switchMap { isAuthRequired ->
                if (content.mayBeInappropriate && !isAuthRequired) {
                    // Adult verification is not required if user has unauthorized mode
                    SecurityManager.observeSecuritySettings().switchMap { settings ->
                        if (settings?.parentalControlEnabled == true && settings.pinEnabled) {
                            // Parental control with PIN is enabled, proceed with access check
                            observeAccessibility(content)
                        } else {
                            // If parent controls do not set, proceed with check based on adult property
                            ProfileCache.observeAdult().flatMap { adult ->
                                when {
                                    // adult true leads to the access check and false to
                                    // BlockedByAgeRestriction. A null adult flag, meaning unknown,
                                    // asks for AdultCheckRequired; both blocking states carry
                                    // ProfileCache.adultMinAge.
                                    adult == true -> {
                                        observeAccessibility(content)
                                    }

                                    adult == false -> {
                                        Observable.just<WatchAvailabilityState>(
                                            WatchAvailabilityState.BlockedByAgeRestriction(
                                                ProfileCache.adultMinAge
                                            )
                                        )
                                    }

                                    else -> Observable.just<WatchAvailabilityState>(
                                        WatchAvailabilityState.AdultCheckRequired(
                                            ProfileCache.adultMinAge
                                        )
                                    )
                                }
                            }
                        }
                    }
                } else {
                    observeAccessibility(content)
                }
            }

    /**
     * The server access check is repeated on every subscriptions change. distinctUntilChanged
     * keeps an unchanged answer from restarting the downstream combine or purchase streams.
     */
    private fun observeAccessibility(info: PlayableContentInfo): Observable<WatchAvailabilityState> {
        Log.d(this, "observeAccessibility called")
        return SubscriptionsManager
            .observeSubscriptionsChanged()
            .observeOn(Schedulers.computation())
            .switchMap {
                Log.d(this, "checkIsAccessAllowed caused by subscriptions change")
                // A failed request counts as not allowed, which leads to the purchase states
                // rather than an error.
                Api().checkIsAccessAllowed(info.content)
                    .onErrorReturn { false }
                    .toObservable()
            }
            .distinctUntilChanged()
            .switchMap { isAllowed ->
                if (isAllowed) {
                    // combineLatest emits nothing until both the PIN source and the progress
                    // source have produced a value.
                    Observable.combineLatest(
                        observePinVerificationRequired(info),
                        observeWatchPercents(info),
                        Func2<Boolean, Int?, WatchAvailabilityState> { pinVerificationRequired, watchedPercents ->
                            WatchAvailabilityState.ReadyToWatch(pinVerificationRequired, watchedPercents)
                        }
                    )
                } else {
                    observeSubscriptionsAndAuthRequirements(info)
                }
            }
    }

    /**
     * Content that is not flagged never requires a PIN.
     */
    private fun observePinVerificationRequired(info: PlayableContentInfo): Observable<Boolean> =
        if (info.mayBeInappropriate) {
            PinVerificationManager.observeIsPinCheckRequiredForParentalControl()
                .map { isCheckRequiredAfterWatch ->
                    if (isCheckRequiredAfterWatch) {
                        info.content.id != lastContentIdWithVerifiedPin
                    } else {
                        lastContentIdWithVerifiedPin = info.content.id
                        false
                    }
                }
        } else {
            Observable.just(false)
        }

    /**
     * Progress is looked up only for movies and episodes. A missing map entry gives null, and
     * other types always give null.
     */
    private fun observeWatchPercents(info: PlayableContentInfo): Observable<Int?> =
        if (info.content.type == PlayableContent.Type.MOVIE
            || info.content.type == PlayableContent.Type.EPISODE
        ) {
            WatchProgressCache
                .observeProgresses(listOf(info.content.id))
                .map { it[info.content.id] }
        } else {
            Observable.just<Int?>(null)
        }

    /**
     * Both product requests run once per subscription to this stream. An empty
     * idsForIrrelevantProducts makes no request and contributes an empty list.
     */
    private fun observeSubscriptionsAndAuthRequirements(content: PlayableContentInfo): Observable<WatchAvailabilityState> {
        //list of products that can be bought
        val productsObservable: Observable<List<ProductItem>> =
            ApiSubscriptions().getProducts(content.idsForProducts)
                .map { products -> products.map { ProductItem.fromDto(it) } }
                .toObservable()
        //list of irrelevant products that can be bought (without ids that can't be bought)
        val irrelevantProductsObservable: Observable<List<ProductItem>> =
            content.idsForIrrelevantProducts
                .takeIf { it.isNotEmpty() }
                ?.let {
                    ApiSubscriptions().getProducts(it)
                        .map { products -> products.map { ProductItem.fromDto(it) } }
                        .toObservable()
                } ?: Observable.just(emptyList())

        val subscriptions =
            observeSubscriptions()
        val statusesObservable = PaymentStatusManager.observeProductsStatuses()

        // One map per call, shared by every emission of the combineLatest below, so payment
        // statuses build up across emissions.
        val statusesToShow = hashMapOf<String, PaymentStatus>()

        return Observable.combineLatest(
            AuthStatus.observeNeedAuth(), // need update only when need auth or not
            subscriptions,
            productsObservable,
            irrelevantProductsObservable,
            statusesObservable
        ) { isAuthRequired, subscriptionsWithTimestamp, products, irrelevantProducts, statuses ->

            // actual subscriptions should be known prior to all statuses updates
            if (subscriptionsWithTimestamp.timestamp >= statuses.timestamp) {
                // Clearing happens when the subscriptions are at least as new as the statuses. For
                // example, with subscriptions at 50 and statuses at 40, old entries for products
                // missing from the current statuses are dropped, and the current statuses are
                // written again just below.
                statusesToShow.clear()
            }

            // new statuses should rewrite previous ones
            statusesToShow.putAll(statuses.data)

            val productIds = products.map { it.id }.toSet()

            // relevant subscriptions are subscriptions with a product that can be bought to see a desired content
            val relevantSubscriptions =
                subscriptionsWithTimestamp.data.filter { it.product.id in productIds }

            // An unpaid subscription outranks any product list. It must be for a purchasable
            // product, be active or accessible, lack granted access, and have no Pending or Error
            // status.
            val subWithUnpaidProduct = relevantSubscriptions.firstOrNull {
                it.isActiveOrAccessible
                        && !it.isAccessGranted
                        && statusesToShow[it.product.id] !is PaymentStatus.Pending
                        && statusesToShow[it.product.id] !is PaymentStatus.Error
            }

            if (subWithUnpaidProduct == null) {
                val productsToShow =
                    getProductsToShow(productIds, products, irrelevantProducts, statusesToShow)
                // The same product list is shown either way; auth status only chooses the wrapper
                // state.
                if (isAuthRequired) {
                    WatchAvailabilityState.WithProducts.AuthRequired(productsToShow)
                } else {
                    WatchAvailabilityState.WithProducts.SubscriptionRequired(productsToShow)
                }
            } else {
                WatchAvailabilityState.UnpaidSubscription(subWithUnpaidProduct)
            }
        }
    }

    /**
     * Irrelevant products whose ids are already accepted are skipped, and the rest are appended
     * after the accepted ones. Each product gets its known status, or Idle. If any result is
     * pending, only the pending ones are returned. Example: accepted [A] and irrelevant [A, B]
     * give [A, B]; if B is pending, the result is [B].
     */
    private fun getProductsToShow(
        productIds: Set<String>,
        acceptedProducts: List<ProductItem>,
        irrelevantProducts: List<ProductItem>,
        productsStatuses: Map<String, PaymentStatus>
    ): List<ProductItem> {
        val generalProducts = ArrayList<ProductItem>()
        irrelevantProducts.forEach {
            if (!productIds.contains(it.id)) {
                generalProducts.add(it)
            }
        }
        val products = acceptedProducts + generalProducts

        val results = products.map {
            it.copy(
                paymentStatus = productsStatuses[it.id] ?: PaymentStatus.Idle
            )
        }

        val markedProducts = results.filter { it.pending }
        return if (markedProducts.isEmpty()) results else markedProducts
    }

    private fun observeSubscriptions(): Observable<WithTimestamp<List<SubscriptionItem>>> =
        if (TokenAuthenticator.getInstance().isUserAuthorized) {
            // The list is refetched on each subscriptions change and tagged with that change's
            // timestamp. That timestamp is compared with the status timestamp when the status map
            // is cleared.
            SubscriptionsManager
                .observeSubscriptionsChanged()
                .switchMap { timestamp ->
                    ApiSubscriptions().getSubscriptions()
                        .map { subscriptions -> subscriptions.map { SubscriptionItem.fromDto(it) } }
                        .map { WithTimestamp(timestamp, it) }
                        .toObservable()
                }
        } else {
            // Unauthorized users get a single empty list built without a timestamp argument, so no
            // subscription can be unpaid.
            Observable.just(WithTimestamp(data = emptyList<SubscriptionItem>()))
        }

}
