package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.EpisodeDto
import com.talnemex.v3.dto.VodDto

/**
 * An episode on the series details screen: the episode, its season, what decides whether it can be
 * watched, its watch progress in percent and whether it is the one to play next ([isActive]).
 */
data class EpisodeInfo(
    val episode: ShortEpisodeItem,
    val season: SeasonItem,
    val playableInfo: PlayableContentInfo,
    val progress: Int = 0,
    val isActive: Boolean = false
) : WithId {
    override val id: String get() = episode.id
    val contentIdentity: ContentIdentity get() = episode.identity
    val watchedProgress: Int get() = progress
    val watchedPercents: Int get() = progress

    companion object {
        fun fromDto(dto: EpisodeDto, season: SeasonItem, series: VodDto) = EpisodeInfo(
            episode = ShortEpisodeItem.fromDto(dto),
            season = season,
            playableInfo = PlayableContentInfo(
                content = PlayableContent(
                    id = dto.id,
                    type = PlayableContent.Type.EPISODE,
                    title = dto.name ?: series.name,
                    subtitle = series.name,
                    preview = Image.fromVodImages(dto.images),
                    parentId = series.id,
                    slug = series.slug
                ),
                free = series.free,
                mayBeInappropriate = (series.ageLimit ?: 0) >= ADULT_AGE
            )
        )

        private const val ADULT_AGE = 18
    }
}
