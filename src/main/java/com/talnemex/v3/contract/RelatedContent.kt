package com.talnemex.v3.contract

import com.talnemex.difflist.WithId

object RelatedContent {
    interface Presenter {
        fun onRelatedScrollNearToEnd()
    }

    interface View {
        fun renderState(state: State)
    }

    /**
     * The content related to what plays: other channels, the channel's catchups or the series' episodes,
     * with the id of the one playing ([activeItemId]) and of the episode to play after it ([autoPlayItemId]).
     */
    data class State(
        val items: List<WithId> = emptyList(),
        val activeItemId: String? = null,
        val autoPlayItemId: String? = null
    )
}
