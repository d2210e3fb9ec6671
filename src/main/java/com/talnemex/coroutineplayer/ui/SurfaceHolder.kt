/*
 * Sizes a SurfaceView inside a ConstraintLayout to fit the video's scale type, and passes surface
 * lifecycle and size events to the current SurfaceCallbacks. Three inputs drive the layout: the
 * parent size comes from layout changes, while the scale type and video size come from the
 * PlaybackState given to update. Constraints are only recomputed once all three are known. Whether
 * the surface exists is tracked, so callbacks that arrive later still get the creation event.
 */
package com.talnemex.coroutineplayer.ui

import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.view.SurfaceView
import com.talnemex.coroutineplayer.core.SurfaceCallbacks
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.kotlin.extensions.constraint.from
import com.talnemex.kotlin.extensions.view.invisible
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.tv.player.SurfaceAdapter
import com.talnemex.tv.player.SurfaceAdapterAbstract

internal class SurfaceHolder(
        private val surfaceContainer: ConstraintLayout,
        private val surface: SurfaceView
) {
    private var callbacks: SurfaceCallbacks? = null
    /**
     * Kept so that onCallbacksChanged can replay surface creation to callbacks that are set after
     * the surface was created.
     */
    private var surfaceCreated: Boolean = false
    private var surfaceSize: Size? = null

    private var scaleType: PlayerScaleType? = null
    private var videoSize: Size? = null
    private var parentSize: Size? = null

    /**
     * Snapshot of the container's constraints at construction; FIT_XY uses it as it stands, and
     * the other scales use it as the base they change.
     */
    private val constraintScaleNone = ConstraintSet().apply { from(surfaceContainer) }

    private val surfaceCallback = object : android.view.SurfaceHolder.Callback {
        override fun surfaceChanged(holder: android.view.SurfaceHolder?, format: Int, width: Int, height: Int) {
            surfaceSize = Size(width, height)
        }

        override fun surfaceCreated(holder: android.view.SurfaceHolder?) {
            surfaceCreated = true
            callbacks?.onSurfaceCreated(surfaceAdapter)
        }

        // Callbacks are told before the size and flag are cleared.
        override fun surfaceDestroyed(holder: android.view.SurfaceHolder?) {
            callbacks?.onSurfaceDestroyed()
            surfaceSize = null
            surfaceCreated = false
        }
    }

    private val surfaceAdapter: SurfaceAdapterAbstract = SurfaceAdapter.init(surface, surfaceCallback)

    init {
        // Reacts only when the container's measured size actually changes, so a layout pass with
        // the same size does no work.
        surfaceContainer.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            val size = Size(right - left, bottom - top)
            if (parentSize != size) {
                parentSize = size
                callbacks?.onAvailablePlayerOutputSizeChanged(size)
                updateScaleInternal()
            }
        }
    }

    /**
     * A new non-null callbacks object gets onSurfaceCreated right away if the surface already
     * exists, plus the last surface size if one is known.
     */
    private fun onCallbacksChanged(callbacks: SurfaceCallbacks?) {
        if (this.callbacks != callbacks) {
            this.callbacks = callbacks

            if (callbacks != null && surfaceCreated) {
                callbacks.onSurfaceCreated(surfaceAdapter)
                surfaceSize?.let { callbacks.onAvailablePlayerOutputSizeChanged(it) }
            }
        }
    }

    private fun updatePlaybackInfo(playbackState: PlaybackState) {
        // Constraints are rebuilt only when the scale type or the video size differs from the last
        // values seen.
        if (scaleType != playbackState.scaleType || videoSize != playbackState.videoSize) {
            scaleType = playbackState.scaleType
            videoSize = playbackState.videoSize
            updateScaleInternal()
        }
    }

    private fun updateScaleInternal() {
        // Any of the three inputs still missing leaves the layout unchanged.
        val scale = scaleType ?: return
        val video = videoSize ?: return
        val parent = parentSize ?: return

        val newConstraints = if (scale == PlayerScaleType.FIT_XY) {
            constraintScaleNone
        } else {
            val videoAspectRatio = video.width / video.height.toFloat()
            val surfaceAspectRatio = parent.width / parent.height.toFloat()
            // Example: a 16:9 video (1.778) in a 1000x1000 parent gives 1000x562 under
            // CENTER_INSIDE, because 1.0 < 1.778 fills the width. CENTER_CROP gives 1777x1000,
            // filling the height so that the surface overflows the width.
            val isSpreadToWidth =
                    when (scale) {
                        PlayerScaleType.CENTER_INSIDE -> surfaceAspectRatio < videoAspectRatio
                        PlayerScaleType.CENTER_CROP -> surfaceAspectRatio >= videoAspectRatio
                        else -> null
                    } ?: return

            ConstraintSet().apply {
                from(constraintScaleNone)
                val (w, h) = if (isSpreadToWidth) parent.width.let { w -> w to (w / videoAspectRatio).toInt() } else parent.height.let { h -> (h * videoAspectRatio).toInt() to h }
                constrainWidth(surface.id, w)
                constrainHeight(surface.id, h)
            }
        }

        newConstraints.applyTo(surfaceContainer)
    }

    fun onClose() {
        surfaceContainer.removeAllViews()
    }

    fun update(callbacks: SurfaceCallbacks?, playbackState: PlaybackState?) {
        onCallbacksChanged(callbacks)

        // The wanted visibility is shown only when tracksInfo says the media is not audio-only.
        // When that differs from the current visibility, the container is hidden if callbacks are
        // null and shown otherwise.
        if ((playbackState?.tracksInfo?.isAudioOnly == false) != surfaceContainer.visible) {
            if (callbacks == null) surfaceContainer.invisible = true else surfaceContainer.visible = true
        }

        playbackState?.let(this::updatePlaybackInfo)
    }
}
