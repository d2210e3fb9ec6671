/*
 * Turns the player's track list into selectable video qualities: only video tracks are kept, the
 * one nearest the requested bitrate is marked selected, and the one nearest the bitrate actually
 * playing is marked active.
 */
package com.talnemex.eventbasedplayer.state

import android.text.TextUtils
import com.talnemex.tv.player.PlayerTrackInfo
import kotlin.math.abs

data class PlayerBandwidth(
    val name: String,
    val shortName: String,
    val bitrate: Int,
    val isAudioOnly: Boolean,
    val isAuto: Boolean,
    val active: Boolean,
    val selected: Boolean
) {
    companion object {
        /**
         * Only the exact names "1080p" and "720p" map to their numbers; "2160p" becomes "UHD",
         * while "480p" or an empty name falls to "SD".
         */
        private fun getShortName(trackName: String): String = when {
            trackName == "1080p" -> "1080"
            trackName == "720p" -> "720"
            isUltraHd(trackName) -> "UHD"
            else -> "SD"
        }

        // Track names starting with a digit and longer than e.g. "720p" are treated as ultra HD
        private fun isUltraHd(trackName: String) =
            !TextUtils.isEmpty(trackName) && Character.isDigit(trackName[0]) && trackName.length > 4

        fun fromTrackInfos(
            infos: List<PlayerTrackInfo>,
            selectedBitrate: Int,
            actualBitrate: Int
        ): List<PlayerBandwidth> {
            val videoInfos = infos.filter { it.isVideoTrack }
            // Nearest by absolute difference, and the first in list order on a tie: with tracks at
            // 1000 and 3000, a request of 2500 picks 3000 (500 versus 1500).
            val selectedVideoTrack = videoInfos.minByOrNull { abs(it.bitrate - selectedBitrate) }
                ?: videoInfos.find { it.isAuto }
            val actuallyPlayingVideoTrack = videoInfos.minByOrNull { abs(it.bitrate - actualBitrate) }
            // The flags match by bitrate, so every track that shares the chosen bitrate is marked.
            return videoInfos.map { info ->
                PlayerBandwidth(
                    name = info.name,
                    shortName = getShortName(info.name),
                    bitrate = info.bitrate,
                    isAudioOnly = info.isAudio,
                    isAuto = info.isAuto,
                    active = actuallyPlayingVideoTrack?.bitrate == info.bitrate,
                    selected = selectedVideoTrack?.bitrate == info.bitrate
                )
            }
        }
    }
}
