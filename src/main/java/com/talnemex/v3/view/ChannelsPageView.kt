/*
 * Builds the two-tab channels screen: an on-air list and a channel list, each built from the same
 * set of view ids looked up in its own layout, plus a filter. Both lists share one router. The
 * init block gives the pager its tab titles and links the tab strip to the pager.
 */
package com.talnemex.v3.view

import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.ChannelsPage
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.AppCompatProgressBar
import com.talnemex.widgets.StaticViewPager

class ChannelsPageView(
        pager: StaticViewPager,
        tabLayout: TabLayout,
        onAirLayout: View,
        channelsLayout: View,
        filterContainer: View,
        router: Router
) : MvpView<ChannelsPage.Presenter>(), ChannelsPage.View {

    /**
     * Each view lookup runs inside the channels layout only. Because of this, the identical ids in
     * the on-air layout resolve to different views.
     */
    override val channelsList = ItemsListView(
            channelsLayout.findViewById<RecyclerView>(R.id.grid),
            channelsLayout.findViewById<AppCompatProgressBar>(R.id.loadingIndicator),
            channelsLayout.findViewById<TextView>(R.id.offlineLabel),
            router,
            channelsLayout.findViewById<TextView>(R.id.emptyStubLabel)
    )
    override val currentEpgList = ItemsListView(
            onAirLayout.findViewById<RecyclerView>(R.id.grid),
            onAirLayout.findViewById<AppCompatProgressBar>(R.id.loadingIndicator),
            onAirLayout.findViewById<TextView>(R.id.offlineLabel),
            router,
            onAirLayout.findViewById<TextView>(R.id.emptyStubLabel)
    )
    override val filter = FilterView(filterContainer)

    init {
        // The titles are given in the order on-air, then channels, before the tab strip is linked
        // to the pager.
        pager.setTitles(listOf(resources.getString(R.string.on_air), resources.getString(R.string.channels)))
        tabLayout.setupWithViewPager(pager)
    }
}
