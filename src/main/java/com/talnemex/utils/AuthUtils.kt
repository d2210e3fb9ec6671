package com.talnemex.utils

import android.text.InputType
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.pagemanager.PageNavigator
import com.talnemex.lib.R
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem

/** Texts and input kinds of the username fields, by the kind of username the app asks for. */
object AuthUtils {
    private fun string(res: Int): String = TvApplication.getInstance().getString(res)

    fun inputTypeFor(authType: AuthConfigItem.AuthType): Int = when (authType) {
        AuthConfigItem.AuthType.PHONE -> InputType.TYPE_CLASS_PHONE
        AuthConfigItem.AuthType.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        AuthConfigItem.AuthType.USERNAME -> InputType.TYPE_CLASS_TEXT
    }

    object AuthHintUtils {
        /** What to type into the username field. */
        fun hint(authType: AuthConfigItem.AuthType): String = string(
            when (authType) {
                AuthConfigItem.AuthType.PHONE -> R.string.auth_hint_phone
                AuthConfigItem.AuthType.EMAIL -> R.string.auth_hint_email
                AuthConfigItem.AuthType.USERNAME -> R.string.auth_hint_phone_or_email
            }
        )

        /** Why no account was found for the typed username, and what to type instead. */
        fun hintFor(authType: AuthConfigItem.AuthType, usernameType: UserAvailabilityItem.Type): String {
            val notFound = when (usernameType) {
                UserAvailabilityItem.Type.EMAIL -> string(R.string.user_not_found_by_email)
                UserAvailabilityItem.Type.MSISDN -> string(R.string.user_not_found_by_phone)
                UserAvailabilityItem.Type.UNKNOWN -> string(R.string.user_not_found)
            }
            return notFound + "\n" + hint(authType)
        }
    }

    /** Opens the sign-in page, for an action that needs a signed-in user. */
    fun requestSignIn() {
        PageNavigator.showPage(Page.SIGN_IN)
    }
}
