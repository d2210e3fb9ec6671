/*
 * Binds the channels view-settings guided screen to its view and presenter; here the view needs
 * only the holder.
 */
package com.talnemex.androidtv.screens.channelsViewParams

import com.talnemex.androidtv.guided.GuidedScreenActivity
import com.talnemex.androidtv.guided.GuidedScreenHolder

class ChannelsViewParamsActivity : GuidedScreenActivity<ChannelsViewParamsPresenter, ChannelsViewParamsView>() {
    override fun createView(holder: GuidedScreenHolder) = ChannelsViewParamsView(holder)
    override fun createPresenter() = ChannelsViewParamsPresenter()
}
