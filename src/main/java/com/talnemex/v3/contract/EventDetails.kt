package com.talnemex.v3.contract

import com.talnemex.v3.items.EventDetailsItem
import com.talnemex.v3.items.EventDetailsState

/** The event details screen: the presenter loads the event, the view shows it. */
interface EventDetails {
    interface Presenter

    interface View {
        fun showState(state: EventDetailsState)

        // the presenter's call

        fun renderState(event: EventDetailsItem) = showState(event)
    }
}

typealias EventDetailsContract = EventDetails.View
