package com.talnemex.androidtv.mvp.contracts

import com.talnemex.v3.items.LoadState
import com.talnemex.v3.items.SearchResultSegmentItem
import java.util.Date

/** One search: the query, by whom it was typed and the dates it is limited to (null: open). */
data class SearchRequest(val query: String, val from: Date? = null, val to: Date? = null, val byUser: Boolean = false)

/** The found segments for [query]. */
data class SearchResults(val query: String, val items: List<SearchResultSegmentItem>)

/** The search screen's presenter. */
interface SearchScreenPresenterContract {
    fun onDateRangeChanged(from: Date?, to: Date?)

    fun clearSearch()

    /** [byUser]: typed by the user, searched after a pause; otherwise searched at once. */
    fun onQueryChanged(query: String, byUser: Boolean)

    // the view's calls

    fun search(query: String, immediately: Boolean) = onQueryChanged(query, !immediately)

    fun filterByDate(from: Date?, to: Date?) = onDateRangeChanged(from, to)

    /** The typed text is searched as it changes; the keyboard's action only closes it. */
    fun submitQuery() {}
}

typealias SearchPresenter = SearchScreenPresenterContract

/** The search screen as its view shows it; the presenter speaks to it as [SearchScreenViewContract]. */
interface SearchScreen {
    fun setQuery(query: String, noSearch: Boolean)

    fun showState(state: LoadState<SearchResults>)

    // the presenter's calls

    /** Set as text, the query is searched as typed text is (the first attach); otherwise only shown again. */
    fun showQuery(query: String, search: Boolean) = setQuery(query, search)

    fun showResults(state: LoadState<SearchResults>) = showState(state)
}

typealias SearchScreenViewContract = SearchScreen
