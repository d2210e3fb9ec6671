package com.talnemex.leanback.utils

import com.talnemex.api.ApiUser
import com.talnemex.cache.WatchProgressCache
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.utils.Log
import com.talnemex.v3.items.PlayableContent
import rx.schedulers.Schedulers

/** Saves how far the user watched a movie or an episode when playback ends. */
object WatchProgressSaver {
    fun save(content: PlayableContent, state: PlaybackState.Playing) {
        val type = when (content.type) {
            PlayableContent.Type.MOVIE -> "movies"
            PlayableContent.Type.EPISODE -> "episodes"
            else -> return
        }
        if (state.durationMs <= 0) return
        ApiUser().saveWatchProgress(type, content.id, state.positionMs / 1000, state.durationMs / 1000)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { WatchProgressCache.invalidate() },
                { Log.w(this, "watch progress of ${content.id} not saved: $it") }
            )
    }
}
