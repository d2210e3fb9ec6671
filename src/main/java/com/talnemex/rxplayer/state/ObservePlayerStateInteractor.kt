/*
 * Turns a PlayerControl's status, playback state and video size, plus the scale controller's
 * scale, into one PlayerState stream for a screen. Each combined emission picks the state by
 * status. For PLAYING or PAUSED it builds an active state whose track lists are read from the
 * platform player at that moment, so they refresh only when one of the four sources emits.
 * Consecutive equal states are dropped.
 */
package com.talnemex.rxplayer.state

import android.media.MediaPlayer
import android.media.MediaPlayer.TrackInfo
import com.talnemex.coroutineplayer.scale.PlayerScaleController
import com.talnemex.eventbasedplayer.state.PlayerBandwidth
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerScaleWithSwitch
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.eventbasedplayer.state.PlayerStatus
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.rxplayer.PlayerControl
import com.talnemex.tv.player.PlayerTrackInfo
import rx.Observable
import java.util.Locale

/**
 * The player's state for a screen: idle (after an error or a stop), loading, or active with its
 * playback, the scale the video is shown with and the one it can switch to, and the tracks the
 * platform player reports (its qualities, shown as [autoQuality] as it picks the variant itself,
 * and its audio and subtitle languages).
 */
class ObservePlayerStateInteractor(
    private val scaleController: PlayerScaleController,
    private val surfaceSize: () -> Size = { Size(16, 9) },
    private val autoQuality: String = PlayerTrackInfo.BANDWIDTH_AUTO
) : ObservableInteractor<PlayerState, PlayerControl> {

    // combineLatest waits until all four sources have emitted once; the control's three start with
    // a value, so the first state comes with the scale controller's first scale.
    override fun interact(params: PlayerControl): Observable<PlayerState> =
        Observable.combineLatest(
            params.observePlaybackStatus(),
            params.observePlaybackState(),
            scaleController.observeScaleType(),
            params.observeVideoSize()
        ) { status, playback, scale, videoSize ->
            when (status) {
                // A media that played to its end shows the same idle state as a stop.
                PlaybackStatus.IDLE, PlaybackStatus.COMPLETED, null -> PlayerState.Idle()
                PlaybackStatus.ERROR -> PlayerState.Idle(causedByError = true)
                PlaybackStatus.LOADING -> PlayerState.Loading
                // isPlaying follows the reported status rather than asking the player.
                PlaybackStatus.PLAYING, PlaybackStatus.PAUSED -> PlayerState.Active(
                    PlayerStatus(
                        playback = playback,
                        isPlaying = status == PlaybackStatus.PLAYING,
                        scaleType = PlayerScaleWithSwitch(
                            scale,
                            videoSize.takeIf { it.isValid }?.let {
                                // Only a valid video size yields a scale to switch to; otherwise
                                // the switch target is null. The surface size defaults to 16 by 9.
                                scaleController.getScaleToSwitch(it, surfaceSize(), scale)
                            }
                        ),
                        bandwidths = tracks(params, TrackInfo.MEDIA_TRACK_TYPE_VIDEO) { _, _, selected ->
                            PlayerBandwidth(autoQuality, autoQuality, 0, false, true, selected, selected)
                        },
                        audioLanguages = tracks(params, TrackInfo.MEDIA_TRACK_TYPE_AUDIO) { index, track, selected ->
                            PlayerLanguage(index, nameOf(track), selected)
                        },
                        subtitles = tracks(params, TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) { index, track, selected ->
                            PlayerLanguage(index, nameOf(track), selected, isSubtitle = true)
                        }
                    )
                )
            }
        }.distinctUntilChanged()

    /** The player's tracks of [types], by their index in its list; none when it can't tell. */
    private fun <T : Any> tracks(params: PlayerControl, vararg types: Int, map: (Int, TrackInfo, Boolean) -> T): List<T> {
        // Only the platform MediaPlayer exposes its tracks; any other player, or none, gives empty
        // lists.
        val player = params.currentPlayer as? MediaPlayer ?: return emptyList()
        // Reading trackInfo can throw in some player states; a failure counts as no tracks.
        val tracks = runCatching { player.trackInfo }.getOrNull().orEmpty()
        // The index is the track's place in the full list, which is the index selectTrack and
        // getSelectedTrack use. With tracks video, audio, audio, text, the audio languages get 1
        // and 2. A failing selection query counts as unselected.
        return tracks.withIndex().filter { it.value.trackType in types }.map { (index, track) ->
            map(index, track, runCatching { player.getSelectedTrack(track.trackType) == index }.getOrDefault(false))
        }
    }

    // The name is the language tag's name in the device's locale, e.g. en as English on an English
    // device; a blank name falls back to the raw tag.
    private fun nameOf(track: TrackInfo): String =
        Locale(track.language).getDisplayLanguage(Locale.getDefault()).ifBlank { track.language }
}
