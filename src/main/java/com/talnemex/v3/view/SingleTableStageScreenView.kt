/*
 * Shows a stage's table as a vertical list of rows. renderState sets the loading indicator and the
 * offline label from the state, and fills the list only from a Content state.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.SingleTableStageScreen
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.TournamentTableItem
import com.talnemex.v3.items.TournamentTableRowItem
import com.talnemex.v3.viewholders.TournamentTableRowItemViewHolder

/** A stage's table, a line a competitor. */
class SingleTableStageScreenView(
    grid: RecyclerView,
    private val loadingIndicator: View,
    private val offlineLabel: View
) : MvpView<SingleTableStageScreen.Presenter>(), SingleTableStageScreen.View {
    private val adapter = DiffAdapter.create {
        register<TournamentTableRowItem>(R.layout.item_tournament_table_row) { TournamentTableRowItemViewHolder(it) }
    }

    init {
        // A LinearLayoutManager lays the rows out one under another.
        grid.layoutManager = LinearLayoutManager(grid.context)
        grid.adapter = adapter
    }

    override fun renderState(state: MayOfflineOrLoading<TournamentTableItem>) {
        loadingIndicator.setVisible(state is MayOfflineOrLoading.Loading)
        offlineLabel.setVisible(state is MayOfflineOrLoading.Offline)
        // Any state other than Content, and content without rows, leaves the list empty, so a
        // loading or offline table shows no stale rows.
        adapter.setItems((state as? MayOfflineOrLoading.Content)?.content?.rows.orEmpty())
    }
}
