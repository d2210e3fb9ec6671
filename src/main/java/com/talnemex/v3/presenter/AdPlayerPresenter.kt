/*
 * Forwards playback events from the hosting player into one ad-state interactor and pushes the
 * states it emits to the view and to a callback. Player events go straight to
 * ObserveAdPlayerStateInteractor: content changes, loaded streams, control visibility, play/pause
 * and position. Once the view attaches, the interactor's stream is mapped through
 * AdPlayerStateMapper. The disableAds flag is used only to build the ObserveAdEnabledInteractor
 * that the state interactor wraps.
 */
package com.talnemex.v3.presenter

import com.talnemex.ad.AdPlayerState
import com.talnemex.ad.AdPlayerStateMapper
import com.talnemex.ad.ObserveAdEnabledInteractor
import com.talnemex.ad.ObserveAdPlayerStateInteractor
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contracts.AdPlayer
import com.talnemex.v3.dto.AdsParamsItem

class AdPlayerPresenter(
    disableAds: Boolean,
    private val onStateChanged: (AdPlayerState) -> Unit
) : MvpPresenter<AdPlayer.View>(), AdPlayer.Presenter {

    private val observeState = ObserveAdPlayerStateInteractor(ObserveAdEnabledInteractor(disableAds))

    /**
     * Read from the interactor on every access; this presenter keeps no copy of it.
     */
    val lastHandledContentId: String?
        get() = observeState.lastHandledContentId

    fun onContentChanged() {
        observeState.onContentChanged()
    }

    fun onStreamLoaded(contentId: String, adsData: AdsParamsItem?) {
        observeState.onStreamLoaded(contentId, adsData)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // If no view is set, rendering is skipped, but onStateChanged still receives every mapped
        // state.
        runWhileViewAttached(observeState.interact().map(AdPlayerStateMapper).toTask(onNext = {
            view?.renderState(it)
            onStateChanged(it)
        }))
    }

    fun setAdControlsVisibility(visible: Boolean) {
        observeState.setAdControlsVisibility(visible)
    }

    fun updatePlaybackState(playing: Boolean) {
        observeState.onPlaybackStatusChanged(playing)
    }

    fun updateVodProgress(currentPosition: Int) {
        observeState.onPlaybackPositionChanged(currentPosition)
    }
}
