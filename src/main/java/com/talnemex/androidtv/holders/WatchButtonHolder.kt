package com.talnemex.androidtv.holders

import android.widget.Button
import android.widget.TextView
import com.talnemex.leanback.R
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView
import com.talnemex.kotlin.extensions.view.isVisible
import rx.android.schedulers.AndroidSchedulers
import tv.app.watch.availability.interactors.ObserveWatchAvailabilityInteractor

/**
 * The watch button of a details screen: what it says and does follows the watch availability
 * (play, sign in, subscribe); hidden while loading or when the content can't be watched. Play on
 * content that asks the adult question asks it, and plays the content after a yes.
 */
class WatchButtonHolder(
    val view: Button,
    private val router: Router,
    private val onPlayClick: () -> Unit,
    private val leftImage: BaseImageView? = null,
    private val centerImage: BaseImageView? = null,
    private val rightImage: BaseImageView? = null,
    private val titleView: TextView? = null
) {
    private var availability: WatchAvailabilityState = WatchAvailabilityState.Loading
    /** The adult question was asked from this button: the content plays once the answer lets it. */
    private var playAfterAdultCheck = false
    private var info: PlayableContentInfo? = null

    init {
        view.setOnClickListener {
            when (val state = availability) {
                is WatchAvailabilityState.WithProducts.AuthRequired -> router.signIn()
                is WatchAvailabilityState.WithProducts.SubscriptionRequired -> {
                    val products = state.availableInProducts
                    val showProducts = { products.firstOrNull()?.let { router.showProductDetails(it.id) } ?: router.showSubscriptions() }
                    val content = info
                    val purchase = content?.purchase
                    // Content with several ways to buy it opens its purchase options, as the player's button does.
                    if (content == null || purchase == null) showProducts()
                    else ObserveWatchAvailabilityInteractor.purchaseOptions(content.copy(idsForProducts = products.map { it.id }))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { if (it.hasMultipleOptions) router.openPurchaseOptions(purchase, it) else showProducts() }
                }
                is WatchAvailabilityState.UnpaidSubscription -> router.showSubscriptions()
                is WatchAvailabilityState.AdultCheckRequired -> {
                    playAfterAdultCheck = true
                    router.adultCheck()
                }
                else -> onPlayClick()
            }
        }
    }

    fun bind(availability: WatchAvailabilityState, info: PlayableContentInfo?, showWatch: Boolean) {
        this.availability = availability
        if (playAfterAdultCheck && availability !is WatchAvailabilityState.AdultCheckRequired && availability != WatchAvailabilityState.Loading) {
            playAfterAdultCheck = false
            if (availability is WatchAvailabilityState.ReadyToWatch) onPlayClick()
        }
        this.info = info
        val text = when (availability) {
            // Play asks the adult question first.
            is WatchAvailabilityState.AdultCheckRequired -> R.string.play
            is WatchAvailabilityState.ReadyToWatch,
            is WatchAvailabilityState.EulaAcceptanceRequired -> if (showWatch) R.string.play else null
            is WatchAvailabilityState.WithProducts.AuthRequired -> R.string.authorize_to_watch
            is WatchAvailabilityState.WithProducts.SubscriptionRequired -> R.string.subscribe
            is WatchAvailabilityState.UnpaidSubscription -> R.string.subscriptions
            else -> null
        }
        text?.let { view.setText(it) }
        view.isVisible = text != null
        val products = (availability as? WatchAvailabilityState.WithProducts)?.availableInProducts.orEmpty()
        titleView?.let {
            it.text = products.mapNotNull { product -> product.name }.joinToString()
            it.isVisible = products.isNotEmpty()
        }
        listOfNotNull(leftImage, centerImage, rightImage).forEach { it.isVisible = false }
        info?.content?.preview?.let { preview -> centerImage?.setImageEntity(preview); centerImage?.isVisible = true }
    }
}
