package com.talnemex.libmediaplayercommon.base.player.utils

import com.talnemex.utils.PreferenceUtil

/** The player's remembered track choices: the audio and subtitle languages picked last (null: none). */
object PlayerPreferencesHelper {
    private const val AUDIO_TRACK_DEFAULT_LANGUAGE = "audio_track_default_language"
    private const val TIMED_TEXT_TRACK_DEFAULT_LANGUAGE = "timed_text_track_default_language"

    @JvmStatic
    fun getAudioTrackDefaultLanguage(): String? =
        PreferenceUtil.getString(AUDIO_TRACK_DEFAULT_LANGUAGE).takeIf { !it.isNullOrEmpty() }

    @JvmStatic
    fun setAudioTrackDefaultLanguage(language: String?) =
        PreferenceUtil.setString(AUDIO_TRACK_DEFAULT_LANGUAGE, language)

    @JvmStatic
    fun getTimedTextTrackDefaultLanguage(): String? =
        PreferenceUtil.getString(TIMED_TEXT_TRACK_DEFAULT_LANGUAGE).takeIf { !it.isNullOrEmpty() }

    @JvmStatic
    fun setTimedTextTrackDefaultLanguage(language: String?) =
        PreferenceUtil.setString(TIMED_TEXT_TRACK_DEFAULT_LANGUAGE, language)
}
