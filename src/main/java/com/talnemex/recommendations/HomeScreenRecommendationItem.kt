/*
 * An immutable recommendation record that Gson can build from JSON and that Java serialization can
 * pass around. The logo and preview images are read through ImageEntityJson and may be null.
 */
package com.talnemex.recommendations

import com.google.gson.annotations.JsonAdapter
import com.talnemex.widgets.ImageEntity
import java.io.Serializable

data class HomeScreenRecommendationItem(
    val id: String,
    val name: String,
    val type: Type,
    val description: String,
    @field:JsonAdapter(ImageEntityJson::class) val logo: ImageEntity?,
    @field:JsonAdapter(ImageEntityJson::class) val preview: ImageEntity?,
    val deeplinkPath: String,
    val durationMs: Long?,
    val productionYear: Int?,
    val rating: Float?,
    val epgId: String,
) : Serializable {

    enum class Type(private val value: String) {
        CHANNEL("channel"),
        MOVIE("movie"),
        EPISODE("episode"),
        SERIES("series"),
        /**
         * UNKNOWN is the only constant with an empty value string.
         */
        UNKNOWN("");

        companion object
    }

    companion object {
        /**
         * A fixed serial version keeps serialized instances readable while the class shape stays
         * compatible.
         */
        private const val serialVersionUID: Long = 1341525234L
    }
}
