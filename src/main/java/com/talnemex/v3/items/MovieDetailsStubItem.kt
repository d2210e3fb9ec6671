package com.talnemex.v3.items

import com.talnemex.v3.dto.VodDto

/** What the short movie details screen shows: the movie's description and whether it is bookmarked (null if unknown). */
data class MovieDetailsStubItem(
    val favorite: Boolean?,
    val info: BaseVodInfo
) {
    companion object {
        fun fromDto(dto: VodDto) = MovieDetailsStubItem(
            favorite = null,
            info = BaseVodInfo.fromSeriesDto(dto)
        )
    }
}
