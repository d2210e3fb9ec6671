package com.talnemex.v3.dto

/** A channel as the home-screen recommendations read it from the channel lists. */
class LeanbackRecommendationsChannelDto(
    val id: String = "",
    val name: String = "",
    val synopsis: String = "",
    val images: List<ImageDto>? = null,
    val preview: ImageDto? = null
)

/** A movie or series as the home-screen recommendations read it from the VOD lists. */
class LeanbackRecommendationsVodDto(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val images: List<ImageDto>? = null,
    val durationSec: Long? = null,
    val productionYear: Int? = null,
    val ratings: List<RatingDto>? = null
) {
    /** A rating on a five-star scale. */
    class RatingDto(val fiveStarsValue: Float? = null)
}

/** A home-screen channel the backend configures: what it shows and how many items. */
class RecommendationChannelDto(
    val id: String = "",
    val name: String? = null,
    val type: String = "",
    val images: List<ImageDto>? = null,
    val collectionId: String? = null,
    val itemsLimit: Int? = null
)

/** The Android client's part of the backend config. */
class AndroidConfigDto(
    val recommendationChannels: List<RecommendationChannelDto>? = null,
    /** The feedback form's address, with {hash} and {storefront} placeholders. */
    val feedbackUrlTemplate: String? = null,
    /** How a password reset or an account is confirmed: "sms" or "phone_call". */
    val resetConfirmation: String? = null,
    /** The user agreement's and the privacy policy's addresses. */
    val eulaPath: String? = null,
    val privacyPath: String? = null
)
