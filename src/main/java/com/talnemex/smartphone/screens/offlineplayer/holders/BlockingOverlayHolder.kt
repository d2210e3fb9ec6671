/*
 * Shows the blocked-playback message and a retry button that exists only for playback errors.
 * update() stores the latest state, and the click listener set up in init reads that stored state,
 * so a tap calls retry only while the state is a playback error.
 */
package com.talnemex.smartphone.screens.offlineplayer.holders

import android.widget.Button
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.offlineplayer.OfflinePlayerScreenState

class BlockingOverlayHolder(
    private val messageView: TextView,
    private val buttonView: Button,
    private val retry: () -> Unit
) {
    private var state: OfflinePlayerScreenState? = null

    private val resources = messageView.resources

    init {
        buttonView.setOnClickListener {
            if (state is OfflinePlayerScreenState.Blocked.PlaybackError) {
                retry()
            }
        }
    }

    fun update(state: OfflinePlayerScreenState) {
        this.state = state
        messageView.setText(if (state is OfflinePlayerScreenState.Blocked.PlaybackError) R.string.playback_error else R.string.video_is_currently_unavailable)
        // Visibility is read before and after the button is updated so that focus moves to it only
        // when it changes from hidden to shown, not on every repeated error update.
        val wasVisible = buttonView.visible
        buttonView.setTextOrHide(if (state is OfflinePlayerScreenState.Blocked.PlaybackError) resources.getString(R.string.retry) else null)
        if (!wasVisible && buttonView.visible) {
            buttonView.requestFocus()
        }
    }
}
