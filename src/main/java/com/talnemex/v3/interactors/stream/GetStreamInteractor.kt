/*
 * Wraps StreamLoader to load a StreamItem for a PlayableContent, passing along whether playback
 * targets Chromecast.
 */
package com.talnemex.v3.interactors.stream

import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import rx.Single

class GetStreamInteractor : SingleInteractor<StreamItem, GetStreamInteractor.Params> {
    private val loader = StreamLoader()

    override fun interact(params: Params): Single<StreamItem> =
        loader.loadByContentNoCache(params.content, params.isChromecast)

    /**
     * isChromecast defaults to false, so callers need to pass only the content.
     */
    data class Params(
        val content: PlayableContent,
        val isChromecast: Boolean = false
    )
}
