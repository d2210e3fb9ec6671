/*
 * Holds a promo banner and builds it from its DTO, where the background image is preferred as the
 * poster and the first image is used when there is none.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.BannerDto
import java.io.Serializable

/** A promo banner: its picture, texts and where they sit, and the link it opens. */
data class ShortBannerItem(
    override val id: String,
    val title: String?,
    val subtitle: String?,
    val poster: Image?,
    val link: String?,
    val horizontalGravity: HorizontalBannerGravity? = null,
    val verticalGravity: VerticalBannerGravity? = null
) : WithId, Serializable {

    val name: String? get() = title

    enum class HorizontalBannerGravity { LEFT, CENTER, RIGHT }

    enum class VerticalBannerGravity { TOP, BOTTOM }

    companion object {
        /**
         * Subtitle and both gravities are left null by this factory; only the id, title, poster
         * and link come from the DTO.
         */
        @JvmStatic
        fun fromDto(dto: BannerDto) = ShortBannerItem(
            id = dto.id,
            title = dto.title,
            subtitle = null,
            poster = Image.background(dto.images) ?: Image.fromDto(dto.images?.firstOrNull()),
            link = dto.link
        )
    }
}
