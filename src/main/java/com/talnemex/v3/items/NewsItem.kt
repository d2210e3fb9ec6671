package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.NewsDto
import java.io.Serializable
import java.util.Date

/** A news article: its title, text (with markup), picture and date of publication. */
data class NewsItem(
    override val id: String,
    val title: String,
    val description: String,
    val preview: Image?,
    val publishedAt: Date?
) : WithId, Serializable {

    companion object {
        fun fromDto(dto: NewsDto) = NewsItem(
            dto.id, dto.title.orEmpty(), dto.bodyHtml.orEmpty(), Image.fromVodImages(dto.images) ?: Image.fromDto(dto.images?.firstOrNull()),
            parseApiDate(dto.publishedAt)
        )
    }
}
