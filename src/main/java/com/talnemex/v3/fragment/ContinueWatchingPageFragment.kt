/*
 * Continue-watching list: a generic ItemsListPresenter is configured right after construction to
 * load the watch history with headers, and a generic ItemsListView shows the result in a
 * RecyclerView with loading indicator, offline and empty-stub labels. onCreate only turns on the
 * back button and sets the title.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talnemex.smartphone.R
import com.talnemex.v3.interactors.watched.GetWatchHistoryWithHeadersInteractor
import com.talnemex.v3.items.params.PaginationParams
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ItemsListPresenter
import com.talnemex.v3.view.ItemsListView
import com.talnemex.widgets.AppCompatProgressBar

class ContinueWatchingPageFragment : PageMvpFragment<ItemsListPresenter, ItemsListView>() {
    override fun getLayoutRes() = R.layout.fragment_simple_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isBackButtonVisible = true
        setTitle(R.string.continue_watching)
    }

    override fun createMvpPresenter() =
            ItemsListPresenter().apply {
                // The presenter class is generic; what this page lists depends only on the
                // interactor passed here, paired with a PaginationParams built with no arguments.
                loadItems(
                        GetWatchHistoryWithHeadersInteractor(),
                        PaginationParams()
                )
            }

    override fun createMvpView(view: View, activity: FragmentActivity) = ItemsListView(
            view.findViewById<RecyclerView>(R.id.grid),
            view.findViewById<AppCompatProgressBar>(R.id.loadingIndicator),
            view.findViewById<TextView>(R.id.offlineLabel),
            RouterImpl(activity),
            view.findViewById<TextView>(R.id.emptyStubLabel)
    )
}
