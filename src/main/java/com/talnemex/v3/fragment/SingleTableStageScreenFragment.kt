/*
 * Shows the tournament table for one stage of a competition. The fragment sets a titled screen
 * with a back button when created, builds the presenter from the competition and stage ids passed
 * as arguments, and wires the view to the grid, loading indicator and offline label in the blocks
 * layout.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talnemex.smartphone.R
import com.talnemex.v3.presenter.SingleTableStageScreenPresenter
import com.talnemex.v3.view.SingleTableStageScreenView
import com.talnemex.widgets.AppCompatProgressBar

class SingleTableStageScreenFragment : PageMvpFragment<SingleTableStageScreenPresenter, SingleTableStageScreenView>() {

    override fun getLayoutRes() = R.layout.fragment_blocks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.tournament_table)
        isBackButtonVisible = true
    }

    override fun createMvpPresenter(): SingleTableStageScreenPresenter {
        // Both competition_id and stage_id must be passed as string arguments. If either is
        // missing, a NullPointerException is thrown and no presenter is built.
        val competitionId = arguments?.getString("competition_id") ?: throw NullPointerException()
        val stageId = arguments?.getString("stage_id") ?: throw NullPointerException()
        return SingleTableStageScreenPresenter(competitionId, stageId)
    }

    override fun createMvpView(view: View, activity: FragmentActivity): SingleTableStageScreenView {
        return SingleTableStageScreenView(
            view.findViewById<RecyclerView>(R.id.grid),
            view.findViewById<AppCompatProgressBar>(R.id.loadingIndicator),
            view.findViewById<TextView>(R.id.offlineLabel)
        )
    }
}
