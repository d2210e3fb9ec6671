package com.talnemex.v3.interactors.iptv

import com.talnemex.api.Api
import rx.Completable

/** Brings the IPTV channel the guide has selected up to date from the backend. */
object IptvSync {
    fun sync(channelId: String): Completable = Api().getChannelDetails(channelId).toCompletable()
}
