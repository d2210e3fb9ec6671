package com.talnemex.v3.items

import android.content.Context
import com.talnemex.R
import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.EpisodeDto
import java.io.Serializable

/** An episode of a series as lists show it. */
data class ShortEpisodeItem(
    override val id: String,
    val name: String?,
    val number: Int,
    val preview: Image?,
    val marker: Marker? = null,
    val catalogLogo: Image? = null
) : WithId, WithContentIdentity, Serializable {

    override val identity: ContentIdentity get() = ContentIdentity.episode(id)

    /** "Episode 3". */
    fun numberLabel(context: Context): String = "${context.getString(R.string.episode)} $number"

    companion object {
        fun fromDto(dto: EpisodeDto) = ShortEpisodeItem(dto.id, dto.name, dto.number, Image.fromVodImages(dto.images),
            catalogLogo = Image.ofType(dto.images, "catalog_logo"))
    }
}
