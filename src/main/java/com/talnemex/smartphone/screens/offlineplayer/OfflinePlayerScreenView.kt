/*
 * Drives the offline player screen as the view half of an MVP pair. It inflates the player layout
 * once and wires every holder's callbacks to the presenter, then redraws all widgets from one
 * OfflinePlayerScreenState passed to renderState. User input flows from the holders and the
 * hardware volume keys to the presenter; calls made while no presenter is attached do nothing
 * because of the null-safe calls. The last rendered state decides whether volume keys are
 * consumed. The cached orientation means the activity is asked to rotate only when the target
 * orientation actually changes.
 */
package com.talnemex.smartphone.screens.offlineplayer

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.coroutineplayer.ui.SurfaceHolder
import com.talnemex.kotlin.extensions.finishSafe
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.offlineplayer.holders.BlockingOverlayHolder
import com.talnemex.smartphone.screens.offlineplayer.holders.ControlsAnimator
import com.talnemex.smartphone.screens.offlineplayer.holders.PlaybackControlsHolder
import com.talnemex.smartphone.screens.offlineplayer.holders.SystemUiVisibilityHolder
import com.talnemex.smartphone.screens.offlineplayer.holders.ToolbarHolder
import com.talnemex.widgets.BaseImageView

class OfflinePlayerScreenView(
    inflater: RootViewInflater,
    private val activity: Activity
) : MvpView<OfflinePlayerScreenPresenter>() {
    private val rootView: FrameLayout
    private val surfaceHolder: SurfaceHolder
    private val loadingIndicator: ProgressBar
    private val systemUiHolder: SystemUiVisibilityHolder
    private val toolbarHolder: ToolbarHolder
    private val preview: BaseImageView
    private val controlsAnimator: ControlsAnimator
    private val controls: PlaybackControlsHolder
    private val timedText: TextView
    private val blockingOverlay: BlockingOverlayHolder

    /**
     * Cached requested orientation; because it starts at USER, the first settled non-playback
     * state sends no rotation request.
     */
    private var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_USER
    /**
     * Stays null until the first renderState call, so volume keys are not consumed until a
     * Playback state has been rendered.
     */
    private var lastState: OfflinePlayerScreenState? = null

    init {
        rootView = inflater.inflateRootView(R.layout.screen_player).findViewById(R.id.root)
        surfaceHolder = SurfaceHolder(
            rootView.findViewById(R.id.surfaceContainer),
            rootView.findViewById(R.id.surface)
        )
        loadingIndicator = rootView.findViewById(R.id.loadingIndicator)
        systemUiHolder = SystemUiVisibilityHolder(
            rootView,
            { presenter?.showControls() },
            { presenter?.hideControls() },
            { presenter?.changeBrightnessBy(it) },
            { presenter?.changeVolumeBy(it) }
        )

        toolbarHolder = ToolbarHolder(rootView.findViewById(R.id.toolbar), activity) {
            presenter?.switchToNextScale(it)
        }

        preview = rootView.findViewById(R.id.preview)
        controlsAnimator = ControlsAnimator(rootView)

        controls = PlaybackControlsHolder(
            rootView,
            { presenter?.togglePlayPause() },
            { presenter?.onRewindPressed(it) },
            { presenter?.onRewindReleased() },
            { presenter?.onSeekPressedOnPositionMs(it) },
            { presenter?.onSeekReleased() }
        )

        timedText = rootView.findViewById(R.id.timedText)

        blockingOverlay = BlockingOverlayHolder(
            rootView.findViewById(R.id.blockingOverlayMessage),
            rootView.findViewById(R.id.blockingOverlayButton)
        ) { presenter?.loadStreamAndPlay() }
    }

    /**
     * Returns true, consuming the key and moving the volume by one step, only for volume up or
     * down while the last rendered state is Playback; any other key or state returns false.
     */
    fun handleKeyDown(event: KeyEvent): Boolean {
        return when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (lastState is OfflinePlayerScreenState.Playback) {
                    presenter?.changeVolumeByValue(-1)
                    true
                } else {
                    false
                }
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (lastState is OfflinePlayerScreenState.Playback) {
                    presenter?.changeVolumeByValue(1)
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }

    fun renderState(state: OfflinePlayerScreenState) {
        lastState = state
        // Closed skips every widget update: the surface is closed and the activity finished.
        if (state == OfflinePlayerScreenState.Closed) {
            surfaceHolder.onClose()
            activity.finishSafe()
        } else {
            // Visible for initial loading and playback buffering; this flag also gates the
            // orientation logic below.
            loadingIndicator.visible = state is OfflinePlayerScreenState.InitialLoading || state is OfflinePlayerScreenState.Playback.Loading

            val playback = state as? OfflinePlayerScreenState.Playback
            // For non-playback states both arguments passed here are null.
            surfaceHolder.update(playback?.surfaceCallbacks, playback?.playback)
            preview.scaleType =
                if (state.content?.preview != null) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.CENTER
            preview.setImageEntity(state.content?.preview)
            timedText.text = playback?.playback?.timedText
            controls.update(state)

            systemUiHolder.update(state)
            toolbarHolder.update(state)
            blockingOverlay.update(state)

            // While the indicator is visible the previous orientation is kept, so for example a
            // Playback.Loading state after InitialLoading waits for loading to finish before
            // switching to landscape.
            if (!loadingIndicator.visible) {
                // Playback is shown in landscape, everything else follows the user's preference
                val newOrientation = when {
                    playback == null -> ActivityInfo.SCREEN_ORIENTATION_USER
                    // SCREEN_ORIENTATION_USER_LANDSCAPE exists only from API 18 (JELLY_BEAN_MR2);
                    // older devices get the fixed landscape value.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                    else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                // Skipping an unchanged value avoids setting requestedOrientation again on every
                // render.
                if (orientation != newOrientation) {
                    orientation = newOrientation
                    activity.requestedOrientation = newOrientation
                }
            }
            // Runs for every state except Closed, including loading states, after all other
            // widgets have been updated.
            controlsAnimator.update(state)
        }
    }
}
