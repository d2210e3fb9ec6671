/*
 * Turns a channel DTO into display fields: a missing description becomes an empty string, images
 * come from the Image helpers, and the share text is built from slug and name.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.ChannelDetailsDto
import com.talnemex.v3.utils.ContentSharingHelper

data class ChannelDetailsInfoItem(
    override val id: String,
    val name: String,
    val slug: String,
    val descriptionHtml: String,
    val logo: Image?,
    val preview: Image?,
    val catchupPeriod: PeriodItem?,
    val share: String
) : WithId {
    companion object {
        /**
         * The catch-up period is set only when availability exists, is marked available and has a
         * period; otherwise it is null.
         */
        fun fromDto(dto: ChannelDetailsDto) = ChannelDetailsInfoItem(
            id = dto.id,
            name = dto.name,
            slug = dto.slug,
            descriptionHtml = dto.descriptionHtml ?: "",
            logo = Image.logo(dto.images),
            preview = Image.livePreview(dto.preview),
            catchupPeriod = dto.catchupAvailability?.takeIf { it.available }?.period?.let { PeriodItem.fromDto(it) },
            share = ContentSharingHelper.channelMessage(dto.slug, dto.name)
        )
    }
}
