/*
 * Loads the event identified by eventId each time a view attaches and passes the resulting
 * EventDetailsItem to the view for rendering, only while that view stays attached.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.EventDetails
import com.talnemex.v3.interactors.events.GetEventDetailsInteractor
import com.talnemex.v3.items.EventDetailsItem

class EventDetailsPresenter(private val eventId: String) : MvpPresenter<EventDetails.View>(), EventDetails.Presenter {

    private val getEvent = GetEventDetailsInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(getEvent.toTask(eventId) { event: EventDetailsItem -> view?.renderState(event) })
    }
}
