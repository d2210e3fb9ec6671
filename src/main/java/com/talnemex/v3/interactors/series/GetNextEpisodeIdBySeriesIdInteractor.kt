package com.talnemex.v3.interactors.series

import com.talnemex.api.ApiHolder
import com.talnemex.api.ApiUser
import com.talnemex.mvp.interactors.SingleInteractor
import rx.Single

/**
 * The id of the episode the user is to watch next in a series, as the server counts it from the user's
 * progress. Null for a guest, or when the server names none or fails: the caller then falls back.
 */
class GetNextEpisodeIdBySeriesIdInteractor : SingleInteractor<String?, String> {
    override fun interact(params: String): Single<String?> =
        if (!ApiHolder.SessionState.isAuthorized) Single.just(null)
        else ApiUser().nextEpisodeId(params).onErrorReturn { null }
}
