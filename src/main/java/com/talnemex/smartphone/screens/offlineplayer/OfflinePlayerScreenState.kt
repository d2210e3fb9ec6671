/*
 * Models each offline player screen state as a closed hierarchy: initial loading, a blocked error,
 * playback variants, and closed. Each state exposes the downloaded content. Playback states also
 * carry surface callbacks and a possibly null playback state.
 */
package com.talnemex.smartphone.screens.offlineplayer

import com.talnemex.coroutineplayer.core.SurfaceCallbacks
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.smartphone.features.downloads.DownloadItem

sealed class OfflinePlayerScreenState {
    /**
     * This defaults to null and is overridden by every state except Closed.
     */
    open val content: DownloadItem? = null

    data class InitialLoading(override val content: DownloadItem?) : OfflinePlayerScreenState()

    /**
     * Sealed, so a when over Blocked covers PlaybackError without an else branch.
     */
    sealed class Blocked : OfflinePlayerScreenState() {
        data class PlaybackError(override val content: DownloadItem?) : Blocked()
    }

    sealed class Playback : OfflinePlayerScreenState() {
        abstract val surfaceCallbacks: SurfaceCallbacks
        abstract val playback: PlaybackState?

        data class PlaybackNoUi(
                override val content: DownloadItem?,
                override val playback: PlaybackState?,
                override val surfaceCallbacks: SurfaceCallbacks,
                val showVolumeValue: Float?,
                val showBrightnessValue: Float?
        ) : Playback()

        data class PlaybackControls(
                override val content: DownloadItem?,
                override val playback: PlaybackState?,
                override val surfaceCallbacks: SurfaceCallbacks
        ) : Playback()

        data class Loading(
                override val content: DownloadItem?,
                override val surfaceCallbacks: SurfaceCallbacks
        ) : Playback() {
            // Fixed to null, since no playback state exists yet while loading.
            override val playback: PlaybackState? = null
        }
    }

    /**
     * A singleton with no content, so it keeps the inherited null.
     */
    object Closed : OfflinePlayerScreenState()
}
