package com.talnemex.utils

import com.talnemex.api.ApiAuth
import com.talnemex.v3.items.UserAvailabilityItem
import rx.Single

/** Helpers for the username typed on the sign-in and sign-up screens. */
object AnalyticsTracker {
    private val phoneChars = Regex("[\\d\\s()+-]+")

    fun createDebounceTextChangeListener(textProvider: () -> String, onText: (String) -> Unit) =
        DebounceTextChangeListener(textProvider, onText = onText)

    /** An email is kept as typed (trimmed); a phone keeps only its digits, as the server stores it. */
    fun normalize(phoneOrEmail: String): String {
        val text = phoneOrEmail.trim()
        return if (isPhone(text)) text.filter { it.isDigit() } else text
    }

    fun normalizeUsername(phoneOrEmail: String): String = normalize(phoneOrEmail)

    /** The same helpers, for callers that reach them through an instance. */
    val lazyInstance: AnalyticsTracker
        get() = this

    fun normalizePhone(phone: String): String = normalize(phone)

    fun typeOf(phoneOrEmail: String): UserAvailabilityItem.Type {
        val text = phoneOrEmail.trim()
        return when {
            text.contains('@') -> UserAvailabilityItem.Type.EMAIL
            isPhone(text) -> UserAvailabilityItem.Type.MSISDN
            else -> UserAvailabilityItem.Type.UNKNOWN
        }
    }

    private fun isPhone(text: String) = text.any { it.isDigit() } && phoneChars.matches(text)

    fun formatSuggestion(suggestion: String): String = suggestion

    /**
     * Asks GET /v1/users/username_availability; available means no user has this name yet. The
     * answer carries the normalized name and its kind.
     */
    fun checkUserAvailability(phoneOrEmail: String): Single<UserAvailabilityItem> {
        val username = normalize(phoneOrEmail)
        return ApiAuth().checkUserAvailability(username)
            .toSingle()
            .map { UserAvailabilityItem(it.data.available, typeOf(username), username) }
    }

    /** Opens the confirmation of a new account by the code sent to [phoneOrEmail]. */
    fun openUserConfirmation(
        phoneOrEmail: String,
        password: String,
        isRegistration: Boolean,
        activateSignUp: Boolean,
        usernameType: UserAvailabilityItem.Type,
        router: com.talnemex.v3.navigation.Router
    ) = router.showUserConfirmationCode(phoneOrEmail, password, isRegistration, activateSignUp, usernameType)
}
