/*
 * Builds a movie's details from one VodDto. fromDto makes two parts from the same dto: a
 * MovieInfoItem for what the screen shows, and a PlayableContentInfo of type MOVIE that decides
 * whether the movie can be played or bought. The item's id and identity follow info's id, and that
 * is the dto's id, as is the playable content's id.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.VodDto

/** A movie's details: what the screen shows of it ([info]) and what decides whether it can be watched. */
data class MovieDetailsItem(
    val info: MovieInfoItem,
    override val playableInfo: PlayableContentInfo,
    val isFavorite: Boolean = false
) : WithId, WithContentIdentity, WithPlayableContentInfo {

    /**
     * Because id is read through info, the list diffing and ContentIdentity.movie see the same id
     * as the shown info.
     */
    override val id: String get() = info.id
    override val identity: ContentIdentity get() = ContentIdentity.movie(id)

    companion object {
        // isFavorite stays false here. A missing age limit counts as 0, so ageLimit 16 gives
        // mayBeInappropriate false and 18 gives true.
        fun fromDto(dto: VodDto) = MovieDetailsItem(
            info = MovieInfoItem.fromDto(dto),
            playableInfo = PlayableContentInfo(
                content = PlayableContent(
                    id = dto.id,
                    type = PlayableContent.Type.MOVIE,
                    title = dto.name,
                    preview = Image.fromVodImages(dto.images),
                    slug = dto.slug
                ),
                free = dto.free,
                mayBeInappropriate = (dto.ageLimit ?: 0) >= ADULT_AGE
            )
        )

        // The check is inclusive: an age limit of exactly 18 counts as adult.
        private const val ADULT_AGE = 18
    }
}

/** What the movie details screen shows of a movie: its description and people, and its images. */
data class MovieInfoItem(
    override val id: String,
    val slug: String?,
    val base: BaseVodInfo,
    val productionYear: Int?,
    val genreIds: List<String>,
    val poster: Image?,
    val backgroundImage: Image?,
    val catalogLogo: Image?,
    val downloadable: Boolean = false
) : WithId {
    val name: String get() = base.name
    val trailer: TrailerItem? get() = base.trailer
    /**
     * The shared message names the movie by slug when it has one and falls back to its id
     * otherwise.
     */
    val share: String get() = com.talnemex.v3.utils.ContentSharingHelper.vodMessage("movies", slug ?: id, name)

    companion object {
        // Genres without an id are dropped, and a missing genre list gives an empty one. Without a
        // poster image, the poster falls back to Image.fromVodImages.
        fun fromDto(dto: VodDto) = MovieInfoItem(
            id = dto.id,
            slug = dto.slug,
            base = BaseVodInfo.fromSeriesDto(dto),
            productionYear = dto.productionYear,
            genreIds = dto.genres.orEmpty().mapNotNull { it.id },
            poster = Image.poster(dto.images) ?: Image.fromVodImages(dto.images),
            backgroundImage = Image.background(dto.images),
            catalogLogo = Image.ofType(dto.images, "catalog_logo"),
            downloadable = dto.downloadable
        )
    }
}
