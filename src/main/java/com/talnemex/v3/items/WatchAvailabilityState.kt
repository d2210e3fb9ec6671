package com.talnemex.v3.items

import com.talnemex.utils.SentenceWithLinks

/**
 * Defines the state of the content availability to watch
 */
sealed class WatchAvailabilityState {

    /** State is loading, and real state is undefined */
    object Loading : WatchAvailabilityState()

    /**
     * Groups the two states that both carry a list of products, so callers can read
     * availableInProducts without checking which one they hold. Being sealed and nested, it has
     * only these two subclasses, so a `when` can match WithProducts once and still be exhaustive.
     * Equality of the data subclasses compares the list contents, so two states with equal product
     * lists are equal. Nothing here requires the list to be non-empty.
     */
    sealed class WithProducts : WatchAvailabilityState() {
        /** List of products that are required to subscribe. */
        abstract val availableInProducts: List<ProductItem>

        /**
         * Indicates that a subscription is required to watch the content.
         * @param availableInProducts List of products that are available to buy,
         * and which grants permission to watch the content.
         */
        data class SubscriptionRequired(
            override val availableInProducts: List<ProductItem>
        ) : WithProducts()

        /**
         * Indicates that user is unauthorized.
         * @param availableInProducts List of products that are available to buy,
         * and which grants permission to watch the content.
         */
        data class AuthRequired(
            override val availableInProducts: List<ProductItem>
        ) : WithProducts()
    }

    /**
     * Indicates that the content is not available to watch.
     * @param message Optional reason info.
     */
    data class Unavailable(val message: String? = null) : WatchAvailabilityState()

    /**
     * Indicates that adult check is required to watch the content.
     * @param minAge Min age allowed to watch the content.
     */
    data class AdultCheckRequired(val minAge: Int) : WatchAvailabilityState()

    /**
     * Indicates that watching is blocked by the age restriction.
     * @param minAge Min age allowed to watch the content.
     */
    data class BlockedByAgeRestriction(val minAge: Int) : WatchAvailabilityState()

    /**
     * Indicates that the eula acceptance required
     * @param sentence text with link to the eula page
     */
    data class EulaAcceptanceRequired(
        val sentence: SentenceWithLinks
    ) : WatchAvailabilityState()

    /**
     * Indicates that the subscription is unpaid.
     * @param subscription Subscription item which is unpaid.
     */
    data class UnpaidSubscription(val subscription: SubscriptionItem) : WatchAvailabilityState()

    /**
     * Indicates that the content is restricted for the current platform.
     * @param platforms Platforms related to the restriction.
     */
    data class RestrictedForPlatform(val platforms: List<String>) : WatchAvailabilityState()

    /**
     * Indicates successful checks, restrictions are not applied
     * @param pinRequired Indicates that PIN is required to watch the content
     * @param watchedPercents Percent of the already watched, optional could not exist.
     */
    data class ReadyToWatch(
        val pinRequired: Boolean = false,
        val watchedPercents: Int? = null
    ) : WatchAvailabilityState()
}
