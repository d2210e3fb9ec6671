package com.talnemex.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.VideoView

/**
 * A muted preview of a stream inside a card. [play] starts [source] (again only when another
 * content id is asked for); [Listener.onPlayerStarted] comes once the first frames are ready,
 * [Listener.onPlayerStopped] on [stop] or a playback error.
 */
class PlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    interface Listener {
        fun onPlayerStopped()

        fun onPlayerStarted()
    }

    private val videoView = VideoView(context)
    private var listener: Listener? = null
    private var playingId: String? = null

    init {
        // A VideoView asks for the focus as it is made: the preview takes none, so it leaves the focus where it is.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        videoView.setOnPreparedListener { player ->
            player.setVolume(0f, 0f)
            player.isLooping = true
            listener?.onPlayerStarted()
        }
        videoView.setOnErrorListener { _, _, _ ->
            stop()
            true
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun play(source: String, id: String) {
        if (playingId == id) return
        playingId = id
        videoView.setVideoURI(Uri.parse(source))
        videoView.start()
    }

    fun stop() {
        val wasPlaying = playingId != null
        playingId = null
        videoView.stopPlayback()
        if (wasPlaying) listener?.onPlayerStopped()
    }
}
