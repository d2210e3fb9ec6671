/*
 * Builds a series card from its DTO with the poster image in its poster slot; it fills the same
 * fields as the movie poster card but identifies itself as a series.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.VodDto
import java.io.Serializable
import java.util.Date

/** A series card with its upright poster. */
data class ShortSeriesPosterItem(
    override val id: String,
    override val name: String,
    override val genres: List<String>,
    override val releaseDate: Date?,
    override val poster: Image?,
    override val background: Image?,
    override val catalogLogo: Image?,
    override val studioLogo: Image?,
    override val marker: Marker? = null,
    override val favorite: Boolean = false
) : ShortVodItem, WithContentIdentity, Serializable {
    /**
     * A series identity, where the movie cards get a movie one from ShortMovieItem.
     */
    override val identity: ContentIdentity get() = ContentIdentity.series(id)

    companion object {
        // Marker and favorite keep their defaults.
        @JvmStatic
        fun fromDto(dto: VodDto) = ShortSeriesPosterItem(
            dto.id, dto.name, dto.genreNames(), parseApiDate(dto.releaseDate), Image.poster(dto.images),
            Image.background(dto.images), Image.ofType(dto.images, "catalog_logo"), Image.ofType(dto.images, "studio_logo")
        )
    }
}
