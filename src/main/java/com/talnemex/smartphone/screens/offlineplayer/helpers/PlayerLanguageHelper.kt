/*
 * Turns a PlayerLanguage track into a title. Undetermined tracks get a string resource chosen by
 * track type. Other tracks are named from their language code, then from the track name before its
 * first hyphen, then from the raw track name.
 */
package com.talnemex.smartphone.screens.offlineplayer.helpers

import com.talnemex.coroutineplayer.R
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.baselib.app.ApplicationBase
import java.util.Locale

object PlayerLanguageHelper {
    fun getLanguageName(item: PlayerLanguage) = if (item.isUndetermined) {
        getUndeterminedLanguageTitle(item)
    } else {
        getDeterminedLanguageTitle(item).capitalize()
    }

    /**
     * For example, with no code and trackName "en-US", this gives Locale("en").displayLanguage in
     * the default locale. If both code and trackName are null, it gives an empty string.
     */
    private fun getDeterminedLanguageTitle(item: PlayerLanguage): String = item.code
            ?.let { Locale(it).displayLanguage }
            ?.takeIf(String::isNotBlank)
            ?: item.trackName
                    ?.split("-")
                    ?.firstOrNull()
                    ?.let {
                        Locale(it)
                                .displayLanguage
                                .takeIf(String::isNotBlank)
                    }
            ?: item.trackName
            ?: ""

    private fun getUndeterminedLanguageTitle(item: PlayerLanguage): String {
        return ApplicationBase.getInstance().resources.getString(
                if (item.type == PlayerLanguage.Type.SUBTITLES)
                    R.string.disable_cc
                else
                    R.string.default_lang
        )
    }
}
