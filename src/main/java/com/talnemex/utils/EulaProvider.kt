package com.talnemex.utils

import com.talnemex.v3.items.AuthConfigItem

/** The license sentence (user agreement and privacy policy links) a new user accepts. */
class EulaProvider private constructor() {

    /** The links come from the client config; the sign-up sentence is the same for every auth type. */
    fun eulaFor(config: AuthConfigItem): SentenceWithLinks =
        SentenceWithLinksFactory.getInstance().createSignUpLicenseSentence(ConfigManager.getInstance().config)

    companion object {
        private val instance = EulaProvider()

        @JvmStatic
        fun getInstance() = instance
    }
}
