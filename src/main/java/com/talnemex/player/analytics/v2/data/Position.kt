package com.talnemex.player.analytics.v2.data

import com.google.gson.annotations.SerializedName

/**
 * "position":{
 * "latitude":<double>,
 * "longitude":<double>,
 * "location_source":"GPS"
 * }
 *
 */
data class Position(
    val latitude: Double,
    val longitude: Double,
    @SerializedName("location_source")
    val locationSource: String
)
