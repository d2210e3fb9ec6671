/*
 * Streams states from ObserveChannelDetailsStubInteractor, built once for channelId, into the view
 * when it attaches. It sends favorite add and remove requests for the same channel to
 * ChannelsFavoritesManager. Unlike ChannelDetailsPresenter, it caches no state and offers no play
 * action.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.ChannelDetailsStub
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.interactors.channels.ObserveChannelDetailsStubInteractor

class ChannelDetailsStubPresenter(private val channelId: String) :
    MvpPresenter<ChannelDetailsStub.View>(),
    ChannelDetailsStub.Presenter {

    private val observeState = ObserveChannelDetailsStubInteractor(channelId)

    override fun addToFavorites() {
        runWhileViewAttached(ChannelsFavoritesManager.addToFavorites(channelId).toTask())
    }

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(observeState.toTask(onNext = { view?.renderState(it) }))
    }

    override fun removeFromFavorites() {
        runWhileViewAttached(ChannelsFavoritesManager.removeFromFavorites(channelId).toTask())
    }
}
