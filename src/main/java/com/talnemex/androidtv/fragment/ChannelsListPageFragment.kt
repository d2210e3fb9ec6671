/*
 * Hosts the channel list page of the main screen: it supplies the layout, a
 * ChannelsListPagePresenter and a ChannelsListPageView built from that layout's widgets, and an
 * MvpLifecycle tied to this fragment that joins the two. The lifecycle is given createMvpPresenter
 * as its presenter factory, together with a fixed string key.
 */
package com.talnemex.androidtv.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.mainscreen.MainScreenPageFragment
import com.talnemex.androidtv.mvp.presenter.ChannelsListPagePresenter
import com.talnemex.androidtv.mvp.view.ChannelsListPageView
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.RouterImpl

class ChannelsListPageFragment: MainScreenPageFragment<PageItem.BuiltIn, ChannelsListPagePresenter, ChannelsListPageView>() {
    override val layoutId: Int
        get() = R.layout.fragment_channels_list

    override fun createMvpPresenter(): ChannelsListPagePresenter = ChannelsListPagePresenter()

    /**
     * Each widget is looked up by id in the inflated view. The router wraps the host activity, so
     * navigation from this page goes through that activity.
     */
    override fun createMvpView(view: View, activity: FragmentActivity): ChannelsListPageView = ChannelsListPageView(
            router = RouterImpl(activity),
            root = view.findViewById(R.id.root),
            channelsList = view.findViewById(R.id.channelsList),
            epgList = view.findViewById(R.id.epg),
            playerView = view.findViewById(R.id.playerView),
            preview = view.findViewById(R.id.preview),
            progress = view.findViewById(R.id.progress),
            dateText = view.findViewById(R.id.date),
            loading = view.findViewById(R.id.loading),
            epgLoading = view.findViewById(R.id.epgLoading))

    /**
     * Created on first access rather than at construction, so the fragment is fully built when it
     * is passed in. The lambda defers making the presenter until the lifecycle asks for one.
     */
    override val mvpLifecycle: MvpLifecycle<ChannelsListPagePresenter, ChannelsListPageView> by lazy {
        MvpLifecycle.withFragmentLifecycle<ChannelsListPagePresenter, ChannelsListPageView>(this, "ChannelsListPageFragmentKey") { createMvpPresenter() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
