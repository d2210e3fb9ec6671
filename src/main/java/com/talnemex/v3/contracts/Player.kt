package com.talnemex.v3.contracts

import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.PlaybackPosition
import com.talnemex.v3.items.RawEventItem

object Player {
    interface Presenter {
        fun onActive()
        fun onIdle()
        fun onPlaybackPositionChanged(position: PlaybackPosition)
    }

    interface View {
        fun setState(state: State)
        fun play()
    }

    /**
     * What the player holds: the content to play, the EPG event on air in it (live channels only) and,
     * while the screen's content is still loading, what is being loaded.
     */
    data class State(
        val content: PlayableContent?,
        val currentEvent: RawEventItem?,
        val loadingContent: ContentIdentity?
    )
}
