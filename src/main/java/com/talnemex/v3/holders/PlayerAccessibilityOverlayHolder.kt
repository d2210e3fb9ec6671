/*
 * Each setter stores one input and calls update, which rebuilds the whole overlay from four
 * fields: maximized, idle, availability and content. The content decides first: while it is null
 * or loading nothing shows, and a future event always wins over the availability state. Otherwise
 * the availability state picks an optional message, a positive action and a negative action, each
 * action a label paired with a callback. The overlay is then shown or hidden, and the message and
 * both buttons are rebound. Every call redraws from all four fields, so the setters can be called
 * in any order.
 */
package com.talnemex.v3.holders

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.talnemex.smartphone.R
import com.talnemex.v3.contracts.PlayerScreen
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router

/**
 * What stands over the player while the content can't play yet, by its availability: a play button for
 * content ready to watch while the player is idle, the purchase or sign-in for content in products, the
 * adult question, the user agreement, a reminder for a future event, or why it can't be watched. It shows
 * only on the maximized player.
 */
class PlayerAccessibilityOverlayHolder(
    playerRoot: ViewGroup,
    private val router: Router,
    private val onAdultCheckAccepted: () -> Unit,
    private val onAdultCheckDeclined: () -> Unit,
    private val onEulaAccepted: () -> Unit,
    private val onPlay: () -> Unit,
    private val onStartPayment: (ProductItem) -> Unit,
    private val onShowProduct: (ProductItem) -> Unit,
    private val onToggleReminder: (ProgramEventInfoItem) -> Unit
) {
    /**
     * The view is inflated with playerRoot as parent but not attached, then added by hand as the
     * last child of playerRoot.
     */
    private val overlay: View = LayoutInflater.from(playerRoot.context)
        .inflate(R.layout.player_accessibility_overlay, playerRoot, false)
        .also { playerRoot.addView(it) }
    // The user agreement's sentence links its documents.
    private val message: TextView = overlay.findViewById<TextView>(R.id.accessibilityMessage).apply { movementMethod = LinkMovementMethod.getInstance() }
    /**
     * Bound to the second part of the shown triple; hidden when that part is null.
     */
    private val positive: Button = overlay.findViewById(R.id.accessibilityPositive)
    /**
     * Bound to the third part of the shown triple, used only by the subscription and adult-check
     * states.
     */
    private val negative: Button = overlay.findViewById(R.id.accessibilityNegative)

    /**
     * No setter has run until these values are replaced, so null content keeps the overlay empty.
     */
    private var maximized = true
    private var idle = true
    private var availability: WatchAvailabilityState = WatchAvailabilityState.Loading
    private var content: PlayerScreen.Content<*>? = null

    /**
     * Minimizing hides the overlay but still recomputes its contents, so maximizing again shows
     * the current state.
     */
    fun setMaximized(maximized: Boolean) = update { this.maximized = maximized }

    /** Full screen changes nothing here: the overlay covers the player in both. */
    fun setFullscreen(fullscreen: Boolean) = Unit

    /**
     * Only the ReadyToWatch case reads this: its play button appears only while the player is
     * idle.
     */
    fun setPlayerIsIdle(idle: Boolean) = update { this.idle = idle }

    fun setAvailabilityState(state: WatchAvailabilityState) = update { availability = state }

    fun setContent(content: PlayerScreen.Content<*>?) = update { this.content = content }

    /**
     * change runs first so the new field value is used by the recompute below.
     */
    private fun update(change: () -> Unit) {
        change()
        val res = overlay.resources
        // Non-null only for event content whose info is in the future; every other content kind
        // gives null.
        val futureEvent = (content as? PlayerScreen.Content.Event)?.item?.info?.info?.takeIf { it.isFuture }
        // Holds message to positive to negative, or null for nothing to show. If
        // SubscriptionRequired has an empty product list, the content-unavailable message shows
        // with no buttons.
        val shown = when {
            content == null || content is PlayerScreen.Content.Loading -> null
            // The button toggles the event's reminder. Its label is the delete string when the
            // event type is FUTURE_WITH_REMINDER, and the watch-later string otherwise.
            futureEvent != null -> Triple(futureEvent.name,
                res.getString(if (futureEvent.type == EventType.FUTURE_WITH_REMINDER) R.string.delete else R.string.watch_later) to { onToggleReminder(futureEvent) }, null)
            else -> when (val state = availability) {
                is WatchAvailabilityState.ReadyToWatch ->
                    if (idle) Triple(null, res.getString(R.string.play) to onPlay, null) else null
                is WatchAvailabilityState.WithProducts.AuthRequired ->
                    Triple(res.getString(R.string.player_sign_in_required), res.getString(R.string.ok) to { router.showSignIn() }, null)
                is WatchAvailabilityState.WithProducts.SubscriptionRequired -> state.availableInProducts.firstOrNull()?.let { product ->
                    Triple(product.name, res.getString(R.string.buy) to { onStartPayment(product) },
                        res.getString(R.string.subscribe) to { onShowProduct(product) })
                } ?: Triple(res.getString(R.string.content_unavailable), null, null)
                is WatchAvailabilityState.AdultCheckRequired ->
                    Triple(res.getString(R.string.adult_limitation_video_question, "${state.minAge}+"),
                        res.getString(R.string.yes) to onAdultCheckAccepted, res.getString(R.string.no) to onAdultCheckDeclined)
                is WatchAvailabilityState.EulaAcceptanceRequired ->
                    Triple(state.sentence.buildSentenceText(overlay.context), res.getString(R.string.accept) to onEulaAccepted, null)
                is WatchAvailabilityState.BlockedByAgeRestriction -> Triple(res.getString(R.string.age_restrictions), null, null)
                is WatchAvailabilityState.RestrictedForPlatform -> Triple(res.getString(R.string.player_content_blocked), null, null)
                is WatchAvailabilityState.Unavailable -> Triple(state.message ?: res.getString(R.string.content_unavailable), null, null)
                is WatchAvailabilityState.UnpaidSubscription -> Triple(state.subscription.product.name, null, null)
                // While the availability is loading, nothing shows, even when content is set.
                WatchAvailabilityState.Loading -> null
            }
        }
        // Both conditions are needed: something to show, and the player maximized.
        overlay.visibility = if (shown != null && maximized) View.VISIBLE else View.GONE
        message.text = shown?.first
        // The message is hidden when absent, as for the ReadyToWatch play button, which has no
        // text.
        message.visibility = if (shown?.first != null) View.VISIBLE else View.GONE
        bind(positive, shown?.second)
        bind(negative, shown?.third)
    }

    /**
     * A null action hides the button and clears its text.
     */
    private fun bind(button: Button, action: Pair<String, () -> Unit>?) {
        button.visibility = if (action != null) View.VISIBLE else View.GONE
        button.text = action?.first
        // The listener is replaced on each update, so a click runs the latest state's action; with
        // a null action a click does nothing.
        button.setOnClickListener { action?.second?.invoke() }
    }
}
