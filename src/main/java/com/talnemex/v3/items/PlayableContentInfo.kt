package com.talnemex.v3.items

import com.talnemex.v3.dto.ChannelDetailsDto
import java.io.Serializable

/**
 * A playable content with what decides whether the user may watch it: whether it is free, the
 * platforms it is shown on, the products that open it (and others offered beside them) and
 * whether it may be inappropriate for children (then a PIN is asked).
 */
data class PlayableContentInfo(
    val content: PlayableContent,
    val free: Boolean,
    val platforms: List<String> = ALL_PLATFORMS,
    val idsForProducts: List<String> = emptyList(),
    val idsForIrrelevantProducts: List<String> = emptyList(),
    val mayBeInappropriate: Boolean = false
) : Serializable {

    /** What the user buys to watch it; null for free content and for content sold by other means. */
    val purchase: ContentToPurchase?
        get() = when {
            free -> null
            content.type == PlayableContent.Type.MOVIE ->
                ContentToPurchase.Movie(content.id, content.slug ?: content.id, content.title ?: "", content.preview, null)
            content.type == PlayableContent.Type.CHANNEL ->
                ContentToPurchase.Channel(content.id, content.slug ?: content.id, content.title ?: "", content.preview, content.logo)
            // An episode is bought with its series (by seasons).
            content.type == PlayableContent.Type.EPISODE -> content.parentId?.let {
                ContentToPurchase.Series(it, content.slug ?: it, content.subtitle ?: content.title ?: "", content.preview, null)
            }
            else -> null
        }

    companion object {
        private val ALL_PLATFORMS = listOf("android")

        @JvmStatic
        fun fromChannelDto(dto: ChannelDetailsDto) = PlayableContentInfo(
            content = PlayableContent(
                id = dto.id,
                type = PlayableContent.Type.CHANNEL,
                title = dto.name,
                preview = Image.livePreview(dto.preview),
                logo = Image.logo(dto.images),
                slug = dto.slug
            ),
            free = dto.free
        )

        /** The recorded event plays under the channel's terms. */
        @JvmStatic
        fun fromChannelEvent(channel: ChannelDetailsItem, event: ProgramEventItem) = channel.playableInfo.copy(
            content = PlayableContent(
                id = event.id,
                type = PlayableContent.Type.CATCHUP,
                title = event.name,
                subtitle = channel.info.name,
                preview = event.preview,
                logo = channel.info.logo,
                parentId = channel.id
            )
        )
    }
}

interface WithPlayableContentInfo {
    val playableInfo: PlayableContentInfo?
}
