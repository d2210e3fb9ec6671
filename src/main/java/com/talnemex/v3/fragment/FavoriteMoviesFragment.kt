/*
 * Watch-later movies as a back-navigable list titled from R.string.watch_later: an argument-free
 * FavoriteMoviesPresenter feeds an ItemsListView over the simple-list layout's grid, loading
 * indicator, offline and empty-stub labels, plus an activity-bound router.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.FavoriteMoviesPresenter
import com.talnemex.v3.view.ItemsListView
import com.talnemex.widgets.AppCompatProgressBar

class FavoriteMoviesFragment : PageMvpFragment<FavoriteMoviesPresenter, ItemsListView>() {
    override fun getLayoutRes() = R.layout.fragment_simple_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isBackButtonVisible = true
        title = getString(R.string.watch_later)
    }

    /**
     * Nothing is read from the arguments, so this fragment needs no bundle when created.
     */
    override fun createMvpPresenter() = FavoriteMoviesPresenter()

    override fun createMvpView(view: View, activity: FragmentActivity) = ItemsListView(
            view.findViewById<RecyclerView>(R.id.grid),
            view.findViewById<AppCompatProgressBar>(R.id.loadingIndicator),
            view.findViewById<TextView>(R.id.offlineLabel),
            RouterImpl(activity),
            view.findViewById<TextView>(R.id.emptyStubLabel)
    )
}
