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

    private const val BANDWIDTH_VALUE = "player_bandwidth_value"
    private const val BANDWIDTH_LIMIT = "player_bandwidth_limit"

    /** The bitrate the user chose for the video (0: auto). */
    @JvmStatic
    fun getBandwidthValue(): Int = PreferenceUtil.getInt(BANDWIDTH_VALUE, 0)

    @JvmStatic
    fun setBandwidthValue(bitrate: Int) = PreferenceUtil.setInt(BANDWIDTH_VALUE, bitrate)

    /** The highest bitrate the player may pick on its own (0: no limit). */
    @JvmStatic
    fun getBandwidthLimit(): Int = PreferenceUtil.getInt(BANDWIDTH_LIMIT, 0)
}
