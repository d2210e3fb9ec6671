package com.talnemex.libhud

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.tv.player.TalneMexMediaPlayer
import com.talnemex.tv.states.IMediaPlayerEventsListener

/**
 * What the floating player plays: the stream, the player the app hands over (if any, else the HUD makes its own),
 * the titles and image it shows, the listeners the app's player had, and the intent that returns to the app.
 */
class HudContext(var source: StreamSource) {
    enum class HudUiMode { Default, Hide }

    @set:JvmName("putPlayer")
    var player: TalneMexMediaPlayer? = null
    var parentActivityIntent: Intent? = null
        private set
    private var duration = 0
    var imageUrl: String? = null
        private set
    var name: String? = null
        private set
    var description: String? = null
        private set
    var extraListeners: List<IMediaPlayerEventsListener> = emptyList()
        private set
    private var minimizeApplication = false
    private var mode = HudUiMode.Default
    val uiMode: HudUiMode get() = mode
    /** Where the HUD's playback ended (-1: not known, as for live streams). */
    var playbackPosition = -1
        private set
    var isVod = false
    var extras: Bundle? = null
    val mediaId: String? get() = source.id
    val artist: String? = null
    val trackNumber: Long? = null
    val trackCount: Long? = null
    val mediaSessionQueue: List<MediaSessionCompat.QueueItem>? = null

    var streamSource: StreamSource
        get() = source
        set(value) {
            source = value
        }

    val vodDuration: Int get() = duration
    val needMinimizeApplicationOnHudStart: Boolean get() = minimizeApplication
    /** Only audio is played: the HUD shows no window, just its notification. */
    val isBackgroundPlayback: Boolean get() = uiMode == HudUiMode.Hide
    val isEnableControls: Boolean get() = true

    fun setReturnIntent(intent: Intent?) = apply { parentActivityIntent = intent }
    fun setPlayer(player: TalneMexMediaPlayer?) = apply { this.player = player }
    fun setVodDuration(duration: Int) = apply {
        this.duration = duration
        isVod = duration > 0
    }
    fun setImageUri(url: String?) = apply { imageUrl = url }
    fun setTitle(title: String?) = apply { name = title }
    fun setSubtitle(subtitle: String?) = apply { description = subtitle }
    fun setEventsListeners(listeners: List<IMediaPlayerEventsListener>) = apply { extraListeners = listeners }
    fun needMinimizeApplicationOnHudStart(minimize: Boolean) = apply { minimizeApplication = minimize }
    fun setUiMode(mode: HudUiMode) = apply { this.mode = mode }

    fun getDisplayDuration(): Int = duration

    fun save(positionMs: Int) {
        playbackPosition = positionMs
    }

    /** Takes the player out of this context: the caller owns it now. */
    fun capturePlayer(): TalneMexMediaPlayer? = player.also { player = null }
}
