package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.NewsDto
import java.util.Date

/** A news article as the player screen shows it: title, body (with markup), picture and date of publication. */
data class NewsDetailsItem(
    override val id: String,
    val title: String,
    val bodyHtml: String,
    val preview: Image?,
    val publishedAt: Date?
) : WithId, WithContentIdentity {

    override val identity: ContentIdentity get() = ContentIdentity.news(id)

    companion object {
        fun fromDto(dto: NewsDto) = NewsDetailsItem(
            id = dto.id,
            title = dto.title.orEmpty(),
            bodyHtml = dto.bodyHtml.orEmpty(),
            preview = Image.fromVodImages(dto.images) ?: Image.fromDto(dto.images?.firstOrNull()),
            publishedAt = parseApiDate(dto.publishedAt)
        )
    }
}
