/*
 * Builds the playback settings screen from a presenter and a view, and connects both to the
 * player. The presenter gets four callbacks that apply a language, an automatic audio and subtitle
 * choice, a scale type or a bitrate to the local player, and then ask the controls to hide. The
 * presenter is in turn told when the controls become hidden and when the player's playing state
 * changes. It is created while the delegate field initializes, and the view is attached afterwards
 * in the init block.
 */
package com.talnemex.viewmodel.player

import android.databinding.Observable
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.smartphone.R
import com.talnemex.utils.binding.ObservableImpl
import com.talnemex.v3.contract.PlaybackSettings
import com.talnemex.v3.items.PlayerBandwidthItem
import com.talnemex.v3.items.PlayerLanguageItem
import com.talnemex.v3.presenter.PlaybackSettingsPresenter
import com.talnemex.v3.view.PlaybackSettingsView
import com.talnemex.viewmodel.MvpWrapperViewModelBase
import com.talnemex.viewmodel.ViewModelContextDeprecated
import com.talnemex.widgets.AutoResizeTextView
import com.talnemex.widgets.BandwidthProgress
import com.talnemex.widgets.PlayerToolbarHolder

class PlaybackSettingsViewModel(context: ViewModelContextDeprecated, private val toolbarHolder: PlayerToolbarHolder, private val playerController: PlayerController)
    : MvpWrapperViewModelBase<PlaybackSettingsPresenter, PlaybackSettingsView>(context) {

    /**
     * MvpLifecycle gets a lambda that returns the single presenter built here, so every call
     * yields the same instance with its player callbacks already registered.
     */
    public override val delegate: MvpLifecycle<PlaybackSettingsPresenter, PlaybackSettingsView> =
            createPresenter().let { presenter -> MvpLifecycle(activity) { presenter } }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so delegate is
     * already set here; placing this block above the delegate property would reach it before it
     * exists.
     */
    init {
        delegate.onViewCreated(createView())
    }

    private fun createPresenter(): PlaybackSettingsPresenter {
        // If there is no local player the selection is dropped, but the controls are still told to
        // hide.
        val onLanguageSelected: (PlayerLanguageItem) -> Unit = {
            playerController.localPlayer?.selectAudioStreamLanguage(it.language)
            playerController.controls.postHide()
        }

        val onScaleTypeSelected: (PlaybackSettings.ScaleType) -> Unit = {
            playerController.localPlayer?.scaleController?.scaleType = it.scale
            playerController.controls.postHide()
        }

        // Either item may be null, and its language is then passed on as null.
        val switchToAuto: (PlayerLanguageItem?, PlayerLanguageItem?) -> Unit = { audio, subtitle ->
            playerController.localPlayer?.selectAudioStreamLanguage(audio?.language, subtitle?.language)
            playerController.controls.postHide()
        }

        val onBandwidthSelected: (PlayerBandwidthItem) -> Unit = {
            playerController.localPlayer?.selectPlayerBandwith(it.bitrate)
            playerController.controls.postHide()
        }

        val presenter = PlaybackSettingsPresenter(onLanguageSelected, switchToAuto, onScaleTypeSelected, onBandwidthSelected)

        // The callback fires on any property change of the controls, so it checks visibility
        // itself and reports only the hidden case.
        playerController.controls?.addOnPropertyChangedCallback(ObservableImpl({
            if (!playerController.controls.isPlaybackControlsVisible) presenter.onControlsHidden()
        }))
        playerController.localPlayer.state.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Reads the view model's presenter property when the event fires, not the local
                // instance, and does nothing while that property is null.
                this@PlaybackSettingsViewModel.presenter?.onLocalPlayerPlaybackStatusChanged(playerController.localPlayer.state.isPlaying)
            }
        })

        return presenter
    }

    /**
     * Every view is found by id in the activity, so the layout must already be inflated. The
     * arguments are positional and must follow the view constructor's order.
     */
    private fun createView(): PlaybackSettingsView {
        val bandwith = activity.findViewById<FrameLayout>(R.id.bandwithListContainer)

        return PlaybackSettingsView(toolbarHolder,
                bandwith,
                activity.findViewById<RecyclerView>(R.id.bandwithList),
                activity.findViewById<FrameLayout>(R.id.languagesContainer),
                activity.findViewById<LinearLayout>(R.id.audiosContainer),
                activity.findViewById(R.id.audiosList),
                activity.findViewById(R.id.subtitlesContainer),
                activity.findViewById(R.id.subtitlesList),
                activity.findViewById<AppCompatTextView>(R.id.subtitlesText),
                activity.findViewById<BandwidthProgress>(R.id.bandwithTriangleProgress),
                activity.findViewById<RelativeLayout>(R.id.playerAudioModeContainer),
                activity.findViewById<AutoResizeTextView>(R.id.playerAudioModeText),
                activity.findViewById<Button>(R.id.switchToAuto))
    }
}
