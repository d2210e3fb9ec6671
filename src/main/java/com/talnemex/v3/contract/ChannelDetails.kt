package com.talnemex.v3.contract

import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.DayEvents
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.WatchAvailabilityState

/** The channel details screen: the channel, its schedule by day, whether it is a favorite and can be watched. */
interface ChannelDetails {

    data class State(
        val channel: ChannelDetailsItem,
        val availability: WatchAvailabilityState,
        val eventsByDay: List<DayEvents>,
        val isFavorite: Boolean
    ) {
        /** What the screen shows of the channel. */
        val details: Details get() = Details(Info.from(channel), availability, eventsByDay, isFavorite)

        /** What the watch action offers follows the availability. */
        val actions: WatchAvailabilityState get() = availability
    }

    data class Details(
        val info: Info,
        val watchAvailability: WatchAvailabilityState,
        val events: List<DayEvents>,
        val isFavorite: Boolean
    )

    data class Info(val name: String, val description: String, val logo: Image?, val previewImage: Image?) {
        companion object {
            fun from(channel: ChannelDetailsItem) =
                Info(channel.info.name, channel.info.descriptionHtml, channel.info.logo, channel.info.preview)
        }
    }

    interface Presenter {
        fun play()

        fun addToFavorites()

        fun removeFromFavorites()
    }

    interface View {
        fun getPinCodeValidator(): PinCodeValidatorContract?

        fun bindState(state: State)

        fun openContent(content: ContentIdentity)

        // the presenter's calls

        fun renderState(state: State) = bindState(state)

        fun goToPlayer(content: ContentIdentity) = openContent(content)
    }
}

typealias ChannelDetailsState = ChannelDetails.State
typealias ChannelDetailsPresenter = ChannelDetails.Presenter
typealias ChannelDetailsContract = ChannelDetails.View
