/*
 * Holds one home-screen recommendation channel with hand-written value semantics. equals, hashCode
 * and toString each cover all six constructor properties, so items with the same fields compare
 * equal and hash alike. ChannelType maps a raw type string to a fixed set of kinds.
 */
package com.talnemex.recommendations

import com.talnemex.widgets.ImageEntity

/**
 * Channel shown in the home screen recommendations.
 */
class HomeScreenRecommendationChannelItem(
        val apiId: String,
        val name: String?,
        val type: ChannelType,
        val logo: ImageEntity?,
        val collectionId: String?,
        val itemsLimit: Int
) {
    enum class ChannelType(val value: String) {
        WITH_CHANNELS("tv_channels"),
        WITH_MOVIES("movies"),
        WITH_SERIES("series"),
        COLLECTION_WITH_CHANNELS("collection_channels"),
        COLLECTION_WITH_MOVIES("collection_movies"),
        COLLECTION_WITH_SERIES("collection_series"),
        UNKNOWN("");

        companion object {
            /**
             * Matching is exact, so a string not in the list, such as "podcasts", or one differing
             * only in case, returns UNKNOWN instead of throwing.
             */
            fun findByValue(text: String): ChannelType = values().find { it.value == text } ?: UNKNOWN
        }
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is HomeScreenRecommendationChannelItem -> {
                apiId == other.apiId &&
                        name == other.name &&
                        type == other.type &&
                        logo == other.logo &&
                        collectionId == other.collectionId &&
                        itemsLimit == other.itemsLimit
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Fields are combined in the same order as in equals, using the usual multiplier of 31. A
        // null name, logo or collectionId adds 0, which keeps equal items at equal hashes.
        var result = apiId.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + (logo?.hashCode() ?: 0)
        result = 31 * result + (collectionId?.hashCode() ?: 0)
        result = 31 * result + itemsLimit
        return result
    }

    override fun toString(): String {
        return "HomeScreenRecommendationChannelItem(" +
                "apiId=$apiId, " +
                "name=$name, " +
                "type=$type, " +
                "logo=$logo, " +
                "collectionId=$collectionId, " +
                "itemsLimit=$itemsLimit" +
                ")"
    }
}
