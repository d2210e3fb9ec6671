/*
 * Shows one kind of a product's content as a row whose id and title come from the product and that
 * kind.
 */
package com.talnemex.v3.items

import androidx.annotation.StringRes
import com.talnemex.R
import com.talnemex.app.TvApplication

/** One kind of content (channels, movies, series) a product gives access to. */
data class ContentByProductSegment(
    val params: NamedItem,
    override val items: List<Any>,
    override val hasMore: Boolean,
    val type: Type,
    val totalCount: Int
) : SegmentItem {

    /**
     * Product "p1" with MOVIES gives "p1/movies", so each kind of one product gets its own id.
     */
    override val id: String get() = "${params.id}/${type.name.toLowerCase()}"

    /**
     * The title is read from the app's strings on each access.
     */
    override val name: String? get() = TvApplication.getInstance().getString(type.titleRes)

    enum class Type(@StringRes val titleRes: Int) {
        MOVIES(R.string.movies),
        SERIES(R.string.series),
        CHANNELS(R.string.channels)
    }
}
