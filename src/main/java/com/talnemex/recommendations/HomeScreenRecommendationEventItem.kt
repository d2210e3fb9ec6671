package com.talnemex.recommendations

import com.talnemex.widgets.ImageEntity
import java.io.Serializable
import java.util.Date

/**
 * Event shown in the home screen recommendations.
 */
data class HomeScreenRecommendationEventItem(
        val id: String,
        val description: String,
        val name: String,
        val startAt: Date,
        val endAt: Date,
        val preview: ImageEntity?,
        val channelId: String,
        val channelLogo: ImageEntity?
) : Serializable
