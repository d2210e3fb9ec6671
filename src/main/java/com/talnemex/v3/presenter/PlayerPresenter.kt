/*
 * Holds the player's State, made of content, current event and loading identity. It re-sends that
 * state to the view on attach and whenever content or the observed current event changes.
 * setContent replaces the state only for new content, then starts playback once if the content is
 * ready and is live or autoplayRequired is set. canAutoPlay stops a second autostart until the
 * content changes, and detaching reports the player as idle.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contracts.Player
import com.talnemex.v3.interactors.events.ObserveCurrentEventInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.PlaybackPosition

class PlayerPresenter(
    private val onPlayerIdleStatusChanged: (Boolean) -> Unit
) : MvpPresenter<Player.View>(), Player.Presenter {
    var autoplayRequired: Boolean = false
    private var state: Player.State? = null
    private var canAutoPlay: Boolean = false

    private val observeCurrentEvent = ObserveCurrentEventInteractor()

    override fun onActive() {
        onPlayerIdleStatusChanged(false)
    }

    override fun onIdle() {
        onPlayerIdleStatusChanged(true)
    }

    override fun onPlaybackPositionChanged(position: PlaybackPosition) {
        // Live positions give the negated timeshift, so a timeshift of 30 becomes -30; every other
        // position gives 0.
        observeCurrentEvent.onOffsetFromNowChanged((position as? PlaybackPosition.Live)?.let { -it.timeshift } ?: 0)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        state?.let { view?.setState(it) }
        // Events arriving before any setContent leave state null, so nothing is rendered for them.
        observeCurrentEvent.toTask { currentEvent ->
            state = state?.copy(currentEvent = currentEvent)
            state?.let { view?.setState(it) }
        }.runWhileViewAttached()
    }

    override fun onViewDetached() {
        super.onViewDetached()
        onIdle()
    }

    fun play() {
        // Clearing the flag stops later setContent calls for the same content from starting
        // playback again.
        canAutoPlay = false
        view?.play()
    }

    fun setContent(content: PlayableContent?, loading: ContentIdentity?, readyToPlay: Boolean) {
        // The null check lets a first call with null content still create a state.
        if (state?.content != content || state == null) {
            canAutoPlay = true
            state = Player.State(content, null, loading)
            state?.let { view?.setState(it) }
            observeCurrentEvent.onContentChanged(content?.identity)
        }

        if (canAutoPlay && readyToPlay && (content?.isLive == true || autoplayRequired)) {
            play()
        }
    }
}
