package com.talnemex.v3.items

import android.widget.ImageView
import com.talnemex.v3.dto.ImageDto
import com.talnemex.widgets.ImageEntity
import java.io.Serializable

/** An image of a content object, picked by its type from the DTO list. */
data class Image(
    val url: String,
    val type: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    private val refreshRate: Int = 0
) : ImageEntity, Serializable {

    override fun getImageUrl(): String = url

    override fun getImageUrl(width: Int, height: Int): String = url

    override fun getImageUrl(width: Int, height: Int, scaleType: ImageView.ScaleType?): String = url

    override fun getRefreshRate(): Int = refreshRate

    companion object {
        /** A live preview is refreshed every minute. */
        private const val LIVE_PREVIEW_REFRESH_MS = 60_000

        @JvmStatic
        fun fromDto(dto: ImageDto?): Image? = dto?.takeIf { it.url.isNotEmpty() }
            ?.let { Image(it.url, it.type, it.width, it.height) }

        @JvmStatic
        fun all(images: List<ImageDto>?): List<Image> = images.orEmpty().mapNotNull { fromDto(it) }

        @JvmStatic
        fun ofType(images: List<ImageDto>?, type: String): Image? = fromDto(images?.firstOrNull { it.type == type })

        @JvmStatic
        fun logo(images: List<ImageDto>?) = ofType(images, "logo")

        @JvmStatic
        fun poster(images: List<ImageDto>?) = ofType(images, "poster")

        @JvmStatic
        fun background(images: List<ImageDto>?) = ofType(images, "background")

        @JvmStatic
        fun preview(images: List<ImageDto>?) = ofType(images, "preview")

        @JvmStatic
        fun livePreview(dto: ImageDto?): Image? = fromDto(dto)?.copy(refreshRate = LIVE_PREVIEW_REFRESH_MS)

        /** The logo of a channel-like object, else its first image. */
        @JvmStatic
        fun fromImages(images: List<ImageDto>?): Image? = logo(images) ?: fromDto(images?.firstOrNull())

        @JvmStatic
        fun fromPreview(preview: ImageDto?): Image? = livePreview(preview)

        /** The preview of a movie or series, else its poster. */
        @JvmStatic
        fun fromVodImages(images: List<ImageDto>?): Image? = preview(images) ?: poster(images)
    }
}
