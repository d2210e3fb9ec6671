/*
 * Renders a tournament stage as tabbed pages, one per group, each listing the group's table and
 * then its matches. A loaded list equal to the last one is skipped, so a repeat render leaves the
 * pager as it is. A different list rebuilds the adapter. The first build opens the group that was
 * asked for, and later builds keep the current page index.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.GroupTablesScreen
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.TournamentTableItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.MatchInfoViewHolder
import com.talnemex.v3.viewholders.TournamentTableViewHolder

/** A tab a group of the stage: its table, then its matches; a match opens its details. */
class GroupTablesScreenView(
    private val pager: ViewPager,
    private val tabLayout: TabLayout,
    private val offlineLabel: View,
    private val loadingIndicator: View,
    private val router: Router
) : MvpView<GroupTablesScreen.Presenter>(), GroupTablesScreen.View {
    /**
     * The last pages rendered; null until the first content arrives.
     */
    private var lastPages: List<GroupTablesScreen.Page>? = null

    override fun renderState(state: MayOfflineOrLoading<List<GroupTablesScreen.Page>>, groupId: String?) {
        offlineLabel.setVisible(state is MayOfflineOrLoading.Offline)
        loadingIndicator.setVisible(state is MayOfflineOrLoading.Loading)
        val pages = (state as? MayOfflineOrLoading.Content)?.content
        pager.setVisible(pages != null)
        tabLayout.setVisible(pages != null)
        // Offline and loading states leave lastPages unchanged, so content that returns unchanged
        // after an outage is not rebuilt.
        if (pages == null || pages == lastPages) return
        val keepPage = lastPages != null
        lastPages = pages
        // The index is read before the adapter is replaced, so a later update can return to it.
        val current = pager.currentItem
        pager.adapter = ListPagesAdapter(pages.map { it.table.name to listOf<Any>(it.table) + it.matches }) {
            DiffAdapter.create {
                register<TournamentTableItem>(R.layout.item_tournament_group_table) { TournamentTableViewHolder(it) }
                register<MatchInfoItem>(R.layout.item_match_info) {
                    // A match's event opens its player or its details; the match itself opens the
                    // match screen.
                    MatchInfoViewHolder(it, { event -> router.showEventPlayerOrDetails(event) }) { match -> router.showMatch(match.id) }
                }
            }
        }
        tabLayout.setupWithViewPager(pager)
        // The group asked for is shown first; a list updated later stays on the page shown.
        pager.currentItem = if (keepPage) current else pages.indexOfFirst { it.table.id == groupId }.coerceAtLeast(0)
    }
}
