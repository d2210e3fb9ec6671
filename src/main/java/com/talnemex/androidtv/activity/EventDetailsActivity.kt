/*
 * Shows one event's details by pairing an EventDetailsPresenter, built from the launch intent's
 * "id", with an EventDetailsView over its layout.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.view.EventDetailsView
import com.talnemex.leanback.R
import com.talnemex.v3.presenter.EventDetailsPresenter

class EventDetailsActivity : MvpActivity<EventDetailsPresenter, EventDetailsView>() {
    override fun createPresenter(): EventDetailsPresenter {
        val id = intent.getStringExtra("id")
        // The !! throws if the intent has no "id" extra.
        return EventDetailsPresenter(eventId = id!!)
    }

    override fun createView(): EventDetailsView {
        setContentView(R.layout.activity_event_details)
        return EventDetailsView(this, this)
    }
}
