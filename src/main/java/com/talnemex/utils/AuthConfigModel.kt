package com.talnemex.utils

import android.content.Context
import android.text.Spanned

/** The EULA sentence a user accepts before watching: its text and the links it names. */
class AuthConfigModel(private val sentence: SentenceWithLinks) {
    val sentenceLinks: List<SentenceWithLinks.Link>
        get() = sentence.sentenceLinks

    fun toSpanned(context: Context): Spanned? = sentence.buildSentenceText(context)
}

/** Builds the EULA sentence: the agreement and policy links come from the client's config. */
class AuthConfigMapper private constructor() {
    fun map(authConfig: com.talnemex.v3.items.AuthConfigItem): AuthConfigModel =
        AuthConfigModel(SentenceWithLinksFactory.getInstance().createEulaToWatchSentence(ConfigManager.getInstance().config))

    companion object {
        private val instance = AuthConfigMapper()

        @JvmStatic
        fun getInstance() = instance
    }
}
