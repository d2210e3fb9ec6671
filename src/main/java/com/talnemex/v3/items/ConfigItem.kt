package com.talnemex.v3.items

/** The client's settings: the guide's day window, the links shown in sentences, prices and ads behaviour. */
data class ConfigItem(
    val epgPageDaysBackward: Int = 7,
    val epgPageDaysForward: Int = 7,
    val needHideAllPrices: Boolean = false,
    val resetConfirmation: PhoneConfirmation = PhoneConfirmation.SMS,
    val webAuthUrl: String = "",
    val feedbackUrlTemplate: String = "",
    val talnemexRussiaMarketLink: String = "",
    val eulaPath: String = "",
    val privacyPath: String = "",
    val whyRegUrl: String = "",
    val adPrepareTimeoutMs: Long? = null,
    val countdownText: String = ""
) {
    /** How a phone number is confirmed. */
    enum class PhoneConfirmation {
        SMS, PHONE_CALL;

        fun bySms() = this == SMS
        fun byPhoneCall() = this == PHONE_CALL
    }
}
