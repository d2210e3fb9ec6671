package com.talnemex.v3.contract

import com.talnemex.v3.items.ChannelDetailsStubItem

/** The short channel details screen: the channel's description and whether it is a favorite. */
interface ChannelDetailsStub {
    interface Presenter {
        fun addToFavorites()

        fun removeFromFavorites()
    }

    interface View {
        fun renderState(state: ChannelDetailsStubItem)
    }
}
