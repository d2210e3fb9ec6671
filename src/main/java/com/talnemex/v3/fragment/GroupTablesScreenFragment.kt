/*
 * Shows the tournament tables of one competition stage as tabs over a pager, with a back button
 * and a fixed title. The presenter takes its ids from the fragment arguments. The view is built
 * from the pager, tab layout, offline label and loading indicator of the competition pager layout,
 * plus a router.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import android.view.View
import android.widget.TextView

import com.talnemex.smartphone.R
import com.talnemex.utils.TabLayoutTv5
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.GroupTablesScreenPresenter
import com.talnemex.v3.view.GroupTablesScreenView
import com.talnemex.widgets.AppCompatProgressBar
import com.talnemex.widgets.ViewPagerTv6

class GroupTablesScreenFragment : PageMvpFragment<GroupTablesScreenPresenter, GroupTablesScreenView>() {
    override fun getLayoutRes() = R.layout.fragment_competition_pager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isBackButtonVisible = true
        // This runs after super.onCreate, which may have set the title from an item argument, so
        // this string replaces it.
        title = getString(R.string.tournament_table)
    }

    override fun createMvpPresenter(): GroupTablesScreenPresenter {
        return GroupTablesScreenPresenter(
                arguments?.getString("competition_id")!!,
                arguments?.getString("stage_id")!!,
                arguments?.getString("group_id")
        )
    }

    override fun createMvpView(view: View, activity: FragmentActivity): GroupTablesScreenView = with(view) {
        GroupTablesScreenView(
                findViewById<ViewPagerTv6>(R.id.pager),
                findViewById<TabLayoutTv5>(R.id.tabLayout),
                findViewById<TextView>(R.id.offlineLabel),
                findViewById<AppCompatProgressBar>(R.id.loadingIndicator),
                RouterImpl(activity)
        )
    }
}
