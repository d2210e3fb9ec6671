package com.talnemex.v3.items

import android.content.Context
import com.talnemex.R
import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.EpisodeDto
import com.talnemex.v3.dto.VodDto
import java.io.Serializable

/** An episode of a series as lists show it. */
data class ShortEpisodeItem(
    override val id: String,
    val name: String?,
    val number: Int,
    val preview: Image?,
    val marker: Marker? = null,
    val catalogLogo: Image? = null,
    val seriesName: String? = null,
    val studioLogo: Image? = null
) : WithId, WithContentIdentity, Serializable {

    override val identity: ContentIdentity get() = ContentIdentity.episode(id)

    /** "Episode 3". */
    fun numberLabel(context: Context): String = "${context.getString(R.string.episode)} $number"

    companion object {
        /** With [series], the episode's series name and studio logo (for a card away from its series). */
        fun fromDto(dto: EpisodeDto, series: VodDto? = null) = ShortEpisodeItem(dto.id, dto.name, dto.number,
            Image.fromVodImages(dto.images), catalogLogo = Image.ofType(dto.images, "catalog_logo"),
            seriesName = series?.name, studioLogo = Image.ofType(series?.images, "studio_logo"))
    }
}
