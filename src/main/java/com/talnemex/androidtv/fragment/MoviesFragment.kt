/*
 * All-movies page of the main screen: a filterable list whose presenter loads movies and whose
 * view is tied to this fragment.
 */
package com.talnemex.androidtv.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.mainscreen.MainScreenPageFragment
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mvp.view.FilterableListView
import com.talnemex.leanback.R
import com.talnemex.v3.interactors.movies.GetMoviesInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.FilterableListPresenter

/** The main screen's page of all movies, with filters. */
class MoviesFragment : MainScreenPageFragment<PageItem.BuiltIn, FilterableListPresenter, FilterableListView>() {
    override val layoutId: Int
        get() = R.layout.fragment_filterable_list_page

    /**
     * Each new presenter starts from a new ContentFilters(), so filter choices are not carried
     * over from an earlier presenter.
     */
    override fun createMvpPresenter(): FilterableListPresenter =
            FilterableListPresenter(ContentFilters(), GetMoviesInteractor(), ContentType.MOVIES)

    /**
     * The view receives this fragment itself, its orbs handler is null when the activity is not an
     * OrbsHandler, and a nameless page gets an empty title.
     */
    override fun createMvpView(view: View, activity: FragmentActivity): FilterableListView = FilterableListView(
            router = RouterImpl(activity),
            list = view.findViewById(R.id.list),
            loadingIndicator = view.findViewById(R.id.loadingIndicator),
            offlineLabel = view.findViewById(R.id.offlineLabel),
            fragment = this,
            title = pageItem.name.orEmpty(),
            canHandleContentPlaceForOrbs = activity as? OrbsHandler)
}
