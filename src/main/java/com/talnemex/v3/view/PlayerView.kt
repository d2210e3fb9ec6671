/*
 * Binds the player layout to a PlayerController and connects that controller to the Player
 * presenter and to the hosting activity. The constructor inflates the layout and, when the device
 * reports the webview feature, an advertisement layout as well. It then builds the controller and
 * registers callbacks. State changes update the play/pause label and the keep-screen-on flag and
 * tell the presenter whether the player is idle. Timeline changes drive the seek bar and report
 * the playback position. The activity must forward activity results and key presses here, and
 * presenter attach and detach resume and pause the view-model context.
 */
package com.talnemex.v3.view

import android.content.Intent
import android.databinding.DataBindingUtil
import android.databinding.Observable
import android.databinding.ViewDataBinding
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.SeekBar

import com.talnemex.activity.PageContainerActivity
import com.talnemex.libhud.HudPlayer
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.utils.BRJava
import com.talnemex.v3.contracts.Player
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.PlaybackPosition
import com.talnemex.v3.navigation.Router
import com.talnemex.viewmodel.MvpViewModelContextWrapper
import com.talnemex.viewmodel.player.LiveTimeline
import com.talnemex.viewmodel.player.LocalPlayer
import com.talnemex.viewmodel.player.PlayerController
import com.talnemex.viewmodel.player.VideoTimeline
import com.talnemex.widgets.MinimizableLayout

class PlayerView(
        private val activity: PageContainerActivity,
        playerContainer: MinimizableLayout,
        private val router: Router
) : MvpView<Player.Presenter>(), Player.View {
    /**
     * Created once in init and used by every callback and method here, so it is in place before
     * any listener can fire.
     */
    private val controller: PlayerController
    /**
     * Last content received through setState; playIfReady only starts playback when this is
     * non-null.
     */
    private var content: PlayableContent? = null
    private val mvvmContext: MvpViewModelContextWrapper
    private val playPause: Button
    private val seekBar: SeekBar
    /**
     * True while the user drags the seek bar thumb, so that timeline updates do not pull the thumb
     * away from the finger.
     */
    private var isTracking = false

    /**
     * Stays true until the first setState call, so the empty-content check there runs once.
     */
    private var firstState: Boolean

    /** What the controls' Play does for an idle player, when the screen checks that the content may play. */
    var onPlay: (() -> Unit)? = null

    init {
        mvvmContext = MvpViewModelContextWrapper(activity)
        val binding = DataBindingUtil.inflate<ViewDataBinding>(activity.layoutInflater,
                R.layout.player,
                playerContainer,
                true)
        // This one check decides both whether the advertisement layout is inflated and the negated
        // third argument given to the controller.
        val isWebViewInstalled = activity.packageManager.hasSystemFeature(FEATURE_WEBVIEW)
        if (isWebViewInstalled) {
            activity.layoutInflater.inflate(R.layout.player_advertisement, activity.findViewById<FrameLayout>(R.id.advertisementContainer))
        }
        controller = PlayerController(mvvmContext, router, !isWebViewInstalled)

        // Lets the layout's binding expressions read from the controller.
        binding.setVariable(BRJava.MODEL, controller)

        // The playback controls: the button plays or pauses the active player (local or cast), the seek bar follows
        // the timeline and seeks it.
        playPause = binding.root.findViewById(R.id.playPause)
        playPause.setOnClickListener {
            // A paused player goes on from where it is; play() would make a new one.
            if (controller.state.isPlaying) controller.pause() else if (controller.state.isPaused) controller.activePlayer.resume() else onPlay?.invoke() ?: controller.play()
        }
        seekBar = binding.root.findViewById(R.id.seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(bar: SeekBar) {
                isTracking = true
            }
            override fun onStopTrackingTouch(bar: SeekBar) {
                isTracking = false
                // The seek happens only on release, so a drag produces one seek with the final
                // progress.
                controller.timeline.seekToProgress(bar.progress)
            }
        })

        // This runs on every state property change, not only on transitions, so the presenter may
        // receive onIdle or onActive several times in a row.
        controller.state.addOnPropertyChangedCallback(
                object : Observable.OnPropertyChangedCallback() {
                    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                        updateKeepScreenOn()
                        playPause.setText(if (controller.state.isPlaying) R.string.pause else R.string.play)

                        if (controller.state.isIdle)
                            presenter?.onIdle()
                        else
                            presenter?.onActive()
                    }
                }
        )
        // Below API level M the request does nothing.
        controller.localPlayer.setOverlayPermissionCallback(object : LocalPlayer.OverlayPermissionCallback {
            override fun requestOverlayPermission() {
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    val manufacturer = android.os.Build.MANUFACTURER
                    val vendor = manufacturer.toLowerCase()
                    // For this vendor at exactly API level M, the intent is sent with no data Uri
                    // instead of this app's package Uri.
                    val extraRules = vendor == "samsung" && android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            if (extraRules) null else Uri.parse("package:" + activity.packageName)
                    )
                    // The result comes back to the activity, which must pass its request code to
                    // handleActivityResult.
                    activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE)
                }
            }
        })
        // Both timelines are observed, but onProgressChanged always reads controller.timeline. A
        // change in either timeline therefore refreshes the bar from whichever timeline is
        // current.
        controller.liveTimeline.addOnPropertyChangedCallback(
                object : Observable.OnPropertyChangedCallback() {
                    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                        onProgressChanged()
                    }
                }
        )
        controller.videoTimeline.addOnPropertyChangedCallback(
                object : Observable.OnPropertyChangedCallback() {
                    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                        onProgressChanged()
                    }
                }
        )

        // Sets the flag to match the initial state before any change callback fires.
        updateKeepScreenOn()

        firstState = true
    }

    private fun onProgressChanged() {
        val timeline = controller.timeline
        // The max is set before the progress so the progress is not clamped by an older, smaller
        // max. For example, with a new duration of 600 and a position of 500 under an old max of
        // 100, the progress would otherwise stick at 100.
        seekBar.max = timeline.duration
        if (!isTracking)
            seekBar.progress = timeline.currentPosition
        // Live streams can be seeked only when timeshift is enabled.
        seekBar.isEnabled = timeline !is LiveTimeline || timeline.isTimeshiftEnabled
        // Live positions carry the timeshift offset and VOD positions carry the current position.
        // Any other timeline gives null, and the presenter is not told.
        val position: PlaybackPosition? = when (timeline) {
            is LiveTimeline -> PlaybackPosition.Live(timeline.timeShiftOffset)
            is VideoTimeline -> PlaybackPosition.Vod(timeline.currentPosition)
            else -> null
        }

        if (position != null)
            presenter?.onPlaybackPositionChanged(position)
    }

    private fun updateKeepScreenOn() {
        // The screen is kept on while either the local player or the advertisement controller is
        // busy, and the flag is cleared only when both are idle.
        if (controller.localPlayer.state.isIdle &&controller.advertisementController.isIdle)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun disableForceLock() {
        controller.orientationController.disableForceLock()
    }

    /**
     * Returns true only for this view's request code on API level M or later when overlay
     * permission is now granted. Other codes and a denied permission return false, so the activity
     * can handle them.
     */
    fun handleActivityResult(requestCode: Int): Boolean {
        val handled = requestCode == OVERLAY_PERMISSION_REQ_CODE
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Settings.canDrawOverlays(activity)

        if (handled)
            controller.localPlayer.onOverlayPermissionGranted()

        return handled
    }

    fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // With a prepared local player, false is returned and the system handles the key.
        // Otherwise, the volume keys go to volumeModel and its result is returned.
        if (controller.state.isPrepared && !controller.activePlayer.isRemote) return false

        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN -> controller.volumeModel.changeVolume(-1)
            KeyEvent.KEYCODE_VOLUME_UP -> controller.volumeModel.changeVolume(1)
            else -> false
        }

    }

    val isIdle: Boolean
        get() = controller.state.isIdle

    /**
     * The view-model context is resumed and paused together with presenter attachment.
     */
    override fun onPresenterAttached() {
        super.onPresenterAttached()
        mvvmContext.onResume()
    }

    override fun onPresenterDetached() {
        super.onPresenterDetached()
        mvvmContext.onPause()
    }

    fun getController(): PlayerController {
        return controller
    }

    override fun play() {
        controller.play()
    }

    /**
     * Starts playback only if content has already been set.
     */
    fun playIfReady() {
        if (content != null)
            controller.play()
    }

    override fun setState(state: Player.State) {
        // The content is stored before it is handed to the controller, so playIfReady sees the
        // latest value.
        content = state.content
        controller.content.setPlayableContent(state.content, state.currentEvent, state.loadingContent)
        // Only the first state is checked; later empty states leave the hud player open.
        if (firstState) {
            firstState = false
            // In case of we do not start any video close player
            if (state.loadingContent == null && state.content == null)
                HudPlayer.closeHudAndReleasePlayer()
        }
    }

    fun updateConfiguration(isMaximized: Boolean, isFullscreen: Boolean) {
        // Fullscreen is applied before maximized.
        controller.controls.apply {
            setFullscreen(isFullscreen)
            setMaximized(isMaximized)
        }
    }

    companion object {
        private const val OVERLAY_PERMISSION_REQ_CODE = 1234
        private const val FEATURE_WEBVIEW = "android.software.webview"
    }
}
