package com.talnemex.v3.contract

/** The channels page: what is on air now and the channels, both narrowed by the filter. */
object ChannelsPage {
    interface View {
        val channelsList: ItemsView
        val currentEpgList: ItemsView
        val filter: Filter.View
    }

    interface Presenter
}
