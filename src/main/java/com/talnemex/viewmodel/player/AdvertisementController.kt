/*
 * Links the ad presenter to the video player. The presenter reports AdPlayerState changes through
 * setState, which stores the state, notifies bound views and pauses or resumes content when the
 * state changes whether content may play. In the other direction, changes to maximize, the
 * timeline and the playback state are forwarded to the presenter. The owner passes source changes
 * and loaded streams in through onSourceChanged and onStreamLoaded. The delegate is given a
 * presenter factory under the key adPlayer, and the view is attached during construction.
 */
package com.talnemex.viewmodel.player

import android.databinding.Bindable
import android.databinding.Observable
import com.talnemex.ad.AdPlayerState
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.smartphone.R
import com.talnemex.utils.BRJava
import com.talnemex.utils.Log
import com.talnemex.utils.LogTv
import com.talnemex.utils.binding.ObservableImpl
import com.talnemex.v3.dto.AdsParamsItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.presenter.AdPlayerPresenter
import com.talnemex.v3.view.AdPlayerView
import com.talnemex.viewmodel.MvpWrapperViewModelBase
import com.talnemex.viewmodel.ViewModelContextDeprecated

class AdvertisementController(
        context: ViewModelContextDeprecated,
        private val playerController: PlayerController,
        private val router: Router,
        private val disableAds: Boolean
) : MvpWrapperViewModelBase<AdPlayerPresenter, AdPlayerView>(context) {
    /**
     * This must be declared before init, since property initializers and init blocks run in order
     * and setView in init needs the delegate.
     */
    override val delegate: MvpLifecycle<AdPlayerPresenter, AdPlayerView> = MvpLifecycle(activity, "adPlayer", { createPresenter() })

    /**
     * Starts as Idle, so isIdle is true before the presenter reports anything.
     */
    private var currentState: AdPlayerState = AdPlayerState.Idle()

    init {
        delegate.setView(createView())

        // On maximize, we should update visibility of controls
        playerController.controls.addOnPropertyChangedCallback(ObservableImpl({
            if (it == BRJava.MAXIMIZED) {
                presenter?.setAdControlsVisibility(playerController.controls.isMaximized)
            }
        }))

        // In case when current position of video timeline is changed, inform presenter about it
        playerController.videoTimeline.addOnPropertyChangedCallback(ObservableImpl({
            // isLive is bound as notSeekable: live content always sends 0, and any other content
            // sends the timeline's current position.
            playerController.content.isLive
                    .let { notSeekable ->
                        presenter?.updateVodProgress(if (notSeekable) 0 else playerController.videoTimeline.currentPosition)
                    }
        }))

        // In case when playback state is changed, inform presenter about it
        playerController.state.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // This fires on any property change of state, so the presenter can receive the
                // same playing flag more than once.
                presenter?.updatePlaybackState(playerController.state.isPlaying)
            }
        })
    }

    private fun createPresenter() = AdPlayerPresenter(disableAds) { setState(it) }

    private fun createView() = AdPlayerView(
            activity.findViewById(R.id.adWebView),
            router,
            activity.findViewById(R.id.adLoadingIndicator)
    )

    private fun setState(newState: AdPlayerState) {
        val oldState = currentState
        // Equal states are ignored, so a repeated report causes no notification and no player
        // call.
        if (oldState != newState) {
            currentState = newState
            Log.d(this) { "state changed to $newState" }
            // Changing ui-bound fields must be done on UI thread
            ThreadUtils.runOnUiThread {
                // A single notifyChange refreshes isIdle, isLoading and isShowing together, since
                // all three are derived from currentState.
                notifyChange()
                // The player is toggled only when contentPlaybackAllowed flips. Moving from a
                // state that allows content to one that blocks it pauses the player, while two
                // blocking states in a row leave it untouched.
                if (oldState.contentPlaybackAllowed != newState.contentPlaybackAllowed) {
                    if (newState.contentPlaybackAllowed)
                        playerController.play()
                    else
                        playerController.pause()
                }
            }
        }
    }

    val contentPlaybackAllowed: Boolean
        get() = state.contentPlaybackAllowed

    /**
     * Null while no presenter exists.
     */
    val lastHandledContentId: String?
        get() = presenter?.lastHandledContentId

    val state: AdPlayerState
        get() = currentState

    @get:Bindable
    val isIdle: Boolean
        get() = state is AdPlayerState.Idle

    @get:Bindable
    val isLoading: Boolean
        get() = state == AdPlayerState.Loading

    @get:Bindable
    val isShowing: Boolean
        get() = state is AdPlayerState.Active

    fun onSourceChanged() {
        LogTv.d(this, "onSourceChanged")
        presenter?.onContentChanged()
    }

    fun onStreamLoaded(contentId: String, adsData: AdsParamsItem?) {
        presenter?.onStreamLoaded(contentId, adsData)
    }
}
