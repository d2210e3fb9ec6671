/*
 * Builds the channel details screen: the presenter gets the channel id from the "id" extra. The
 * view is built with a router and a flag that is true when the intent's action is the see-all
 * action.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.view.ChannelDetailsView
import com.talnemex.app.Const
import com.talnemex.leanback.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ChannelDetailsPresenter

class ChannelDetailsActivity : MvpActivity<ChannelDetailsPresenter, ChannelDetailsView>() {
    override fun createPresenter(): ChannelDetailsPresenter {
        return ChannelDetailsPresenter(intent.getStringExtra("id"))
    }

    override fun createView(): ChannelDetailsView {
        setContentView(R.layout.activity_channel_details)
        // The last argument switches the view to its see-all mode based on the launching intent's
        // action.
        return ChannelDetailsView(this, RouterImpl(this), this, intent.action == Const.ACTION_SEE_ALL)
    }
}
