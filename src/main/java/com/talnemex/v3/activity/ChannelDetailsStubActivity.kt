/*
 * Builds the channel stub details screen: the presenter gets the intent's "id" string extra, and
 * the view wraps a StubDetailsHolder made from this activity.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.holders.StubDetailsHolder
import com.talnemex.v3.presenter.ChannelDetailsStubPresenter
import com.talnemex.v3.view.ChannelDetailsStubView

class ChannelDetailsStubActivity : MvpActivity<ChannelDetailsStubPresenter, ChannelDetailsStubView>() {
    /**
     * getStringExtra yields null when the intent has no "id" extra, and the presenter receives
     * that null as is.
     */
    override fun createMvpPresenter() = ChannelDetailsStubPresenter(intent.getStringExtra("id"))

    override fun createMvpView(): ChannelDetailsStubView {
        setContentView(R.layout.activity_stub_details)
        return ChannelDetailsStubView(StubDetailsHolder(this))
    }
}
