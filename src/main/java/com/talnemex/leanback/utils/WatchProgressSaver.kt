/*
 * save reports the position to the server on an io thread. On success it invalidates
 * WatchProgressCache and sends WatchCompletedEvent, and on failure it only logs. Whatever that
 * request's outcome, it also updates Watch Next when home-screen channels are enabled. Only movies
 * and episodes with a positive duration are saved.
 */
package com.talnemex.leanback.utils

import com.talnemex.api.ApiUser
import com.talnemex.app.TvApplication
import com.talnemex.cache.WatchProgressCache
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.recommendations.ChannelsContractManager
import com.talnemex.recommendations.ChannelsManager
import com.talnemex.recommendations.HomeScreenRecommendationItem
import com.talnemex.utils.Log
import com.talnemex.v3.entities.utils.WatchCompletedEvent
import com.talnemex.v3.items.PlayableContent
import rx.schedulers.Schedulers

/**
 * Saves how far the user watched a movie or an episode when playback ends, and shows it in the
 * home screen's Watch Next where the app has home-screen channels.
 */
object WatchProgressSaver {
    fun save(content: PlayableContent, state: PlaybackState.Playing) {
        // type goes both to saveWatchProgress and to the home-screen item; any other content type
        // saves nothing.
        val type = when (content.type) {
            PlayableContent.Type.MOVIE -> "movies"
            PlayableContent.Type.EPISODE -> "episodes"
            else -> return
        }
        // With a zero or negative duration, nothing is sent and Watch Next is not touched.
        if (state.durationMs <= 0) return
        // Milliseconds become whole seconds by integer division; for example, 125999 ms is sent as
        // 125.
        ApiUser().saveWatchProgress(type, content.id, state.positionMs / 1000, state.durationMs / 1000)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { WatchProgressCache.invalidate(); WatchCompletedEvent.sendEvent() },
                { Log.w(this, "watch progress of ${content.id} not saved: $it") }
            )
        // Runs right away rather than after the server call, so Watch Next is updated even if
        // saving fails.
        if (ChannelsManager.isEnabled()) {
            val item = HomeScreenRecommendationItem(
                content.id, content.title.orEmpty(),
                if (content.type == PlayableContent.Type.MOVIE) HomeScreenRecommendationItem.Type.MOVIE else HomeScreenRecommendationItem.Type.EPISODE,
                content.subtitle.orEmpty(), content.logo, content.preview, type, state.durationMs.toLong(), null, null, content.id
            )
            // Unlike the server call, this takes the duration and position in milliseconds.
            ChannelsContractManager.updateWatchNext(TvApplication.appContext, item, state.durationMs, state.positionMs)
        }
    }
}
