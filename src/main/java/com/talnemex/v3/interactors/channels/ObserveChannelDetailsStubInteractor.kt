package com.talnemex.v3.interactors.channels

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.interactors.favorites.ObserveFavoriteStatusInteractor
import com.talnemex.v3.items.ChannelDetailsStubItem
import rx.Observable

/**
 * The short details of the channel [channelId], emitted again each time its favorite status changes;
 * the status is null when it cannot be had (e.g. the favorites failed to load).
 */
class ObserveChannelDetailsStubInteractor(private val channelId: String) :
    ObservableInteractor<ChannelDetailsStubItem, NoParams> {
    private val observeFavoriteStatus = ObserveFavoriteStatusInteractor(ChannelsFavoritesManager)

    override fun interact(params: NoParams): Observable<ChannelDetailsStubItem> =
        Api().getChannelDetails(channelId)
            .map { ChannelDetailsStubItem.fromDto(it) }
            .toObservable()
            .switchMap { item ->
                observeFavoriteStatus.interact(channelId)
                    .defaultIfEmpty(null)
                    .map { item.copy(favorite = it) }
            }
}
