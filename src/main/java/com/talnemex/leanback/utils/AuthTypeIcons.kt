package com.talnemex.leanback.utils

import com.talnemex.lib.R
import com.talnemex.v3.items.AuthConfigItem

/** The icon of a username input, by the kind of username asked for. */
object AuthTypeIcons {
    fun iconFor(authType: AuthConfigItem.AuthType): Int = when (authType) {
        AuthConfigItem.AuthType.PHONE -> R.drawable.ic_auth_phone
        AuthConfigItem.AuthType.EMAIL -> R.drawable.ic_auth_email
        AuthConfigItem.AuthType.USERNAME -> R.drawable.ic_auth_phone_or_email
    }
}
