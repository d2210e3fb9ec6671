/*
 * Chooses the text and visibility of a player status label from the latest player state.
 */
package com.talnemex.androidtv.holders

import android.widget.TextView
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.leanback.R
import com.talnemex.kotlin.extensions.view.setVisible

class BufferingLabelHolder(private val label: TextView) {
    /**
     * Lazy, so the two strings are read and joined only the first time a low connection occurs on
     * a stream that is not audio-only.
     */
    private val switchToAutoText by lazy {
        label.resources.getString(R.string.low_connection) +
                "\n" +
                label.resources.getString(R.string.recommend_switch_to_auto)
    }

    fun updateState(state: PlayerState?) {
        val isOnlyAudio = state?.tracksInfo?.isAudioOnly == true
        val isLowConnection = state?.isLowConnection == true
        label.setVisible(isOnlyAudio || isLowConnection)
        // Low connection takes priority over audio-only. When neither applies, the label is hidden
        // and keeps its previous text, and a null state counts as neither.
        if (isLowConnection && !isOnlyAudio) {
            label.text = switchToAutoText
        } else if (isLowConnection) {
            label.setText(R.string.low_connection)
        } else if (isOnlyAudio) {
            label.setText(R.string.stream_audio_only)
        }
    }
}
