package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.ChannelDetailsDto
import java.io.Serializable

/** A channel as lists show it: its logo and name, whether it is a favourite, and its catch-up period. */
data class ShortChannelItem(
    override val id: String,
    val name: String,
    val slug: String?,
    val icon: Image?,
    val catchupPeriod: PeriodItem?,
    val favorite: Boolean = false,
    val marker: Marker? = null
) : WithId, Serializable {

    companion object {
        @JvmStatic
        fun fromDto(dto: ChannelDetailsDto) = ShortChannelItem(
            id = dto.id,
            name = dto.name,
            slug = dto.slug,
            icon = Image.logo(dto.images),
            catchupPeriod = dto.catchupAvailability?.takeIf { it.available }?.period?.let { PeriodItem.fromDto(it) }
        )
    }
}
