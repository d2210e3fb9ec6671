package com.talnemex.v3.items

/** The client's settings, as [com.talnemex.utils.ConfigManager] hands them out. */
class ConfigItem(
    val talnemexRussiaMarketLink: String = "",
    /** Days of the program guide shown after and before today. */
    val epgPageDaysForward: Int = 3,
    val epgPageDaysBackward: Int = 7,
    val needHideAllPrices: Boolean = false,
    val webAuthUrl: String = "",
    val feedbackUrlTemplate: String = "",
    val eulaPath: String = "",
    val privacyPath: String = "",
    val whyRegUrl: String = "",
    /** How a password reset is confirmed. */
    val resetConfirmation: PhoneConfirmation = PhoneConfirmation.SMS,
    val oauthProviders: List<SocialType> = emptyList(),
    /** How long the ad player may prepare (until it asks for its params) before the ad counts as completed; null waits for it. */
    val adPrepareTimeoutMs: Long? = 5000,
    /** Text of the ad countdown; empty shows none. */
    val countdownText: String = "",
    val content: Content = Content(),
    /** Add-on products whose purchase turns the ads off. */
    val adFreeProductIds: List<String> = emptyList()
) {

    enum class PhoneConfirmation {
        SMS,
        PHONE_CALL;

        fun bySms() = this == SMS
        fun byPhoneCall() = this == PHONE_CALL
    }

    /** Where the products come from: with [featured], from the featured groups. */
    class Content(val featured: Featured? = null)

    /** [startFrom] is the featured group to start from. */
    class Featured(val startFrom: Int? = null)
}
