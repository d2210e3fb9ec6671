/*
 * Channels page with filters: the FilterableListFragmentBase parent supplies predefined
 * ContentFilters to createMvpPresenter, and the last two overrides let it reach the view's filter
 * and the presenter's lastFilter. The view is built over a pager, tab layout, on-air and channel
 * views, the filter container and an activity-bound router.
 */
package com.talnemex.v3.fragment

import androidx.fragment.app.FragmentActivity
import android.view.View
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ChannelsPagePresenter
import com.talnemex.v3.view.ChannelsPageView

class ChannelsPageFragment : FilterableListFragmentBase<ChannelsPagePresenter, ChannelsPageView>() {
    private val layoutRes = R.layout.fragment_page_channels
    override fun getLayoutRes() = layoutRes

    override fun createMvpPresenter(predefinedFilters: ContentFilters) = ChannelsPagePresenter(predefinedFilters)

    override fun createMvpView(view: View, activity: FragmentActivity) = ChannelsPageView(
            view.findViewById(R.id.pager),
            view.findViewById(R.id.tab_layout),
            view.findViewById(R.id.onAir),
            view.findViewById(R.id.channels),
            view.findViewById(R.id.filterContainer),
            RouterImpl(activity)
    )

    override fun findFiltersView(view: ChannelsPageView) = view.filter
    override fun getLastFilters(presenter: ChannelsPagePresenter) = presenter.lastFilter
}
