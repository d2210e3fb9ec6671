/*
 * Describes what a movie or series card needs: name, genres, release date, images, marker and
 * favourite flag; firstGenre is the first genre listed, or null when there are none.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import java.util.Date

/** What a movie or series card shows. */
interface ShortVodItem : WithId {
    val name: String
    val genres: List<String>
    val releaseDate: Date?
    val poster: Image?
    val background: Image?
    val catalogLogo: Image?
    val studioLogo: Image?
    val marker: Marker?
    val favorite: Boolean

    val firstGenre: String? get() = genres.firstOrNull()
}
