package com.talnemex.v3.items

import android.content.res.Resources
import com.talnemex.difflist.WithId
import com.talnemex.lib.R
import com.talnemex.tv.player.PlayerTrackInfo
import java.util.Locale

/** An audio or subtitle track the player offers, by its [language] code and the [name] it is shown with. */
data class PlayerLanguageItem(
    override val id: String,
    val language: String?,
    val name: String
) : WithId {
    companion object {
        /** The track's language shown in the user's language; a track without one is named "Language". */
        @JvmStatic
        fun fromTrack(resources: Resources, track: PlayerTrackInfo): PlayerLanguageItem {
            val language = track.language
            val name = language?.takeIf { it.isNotBlank() }
                ?.let { Locale(it).getDisplayLanguage(Locale.getDefault()) }
                ?.takeIf { it.isNotBlank() }
                ?: resources.getString(R.string.language)
            return PlayerLanguageItem(track.id.toString(), language, name)
        }
    }
}
