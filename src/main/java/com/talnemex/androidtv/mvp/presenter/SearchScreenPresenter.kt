/*
 * Presenter for the search screen. It forwards query edits, date range changes and clear requests
 * from the view into one search state store, and streams each resulting SearchState back to the
 * view once attached. The last query is kept so that a reattached view gets it back instead of the
 * initial query.
 */
package com.talnemex.androidtv.mvp.presenter

import com.talnemex.androidtv.mvp.contracts.SearchRequest
import com.talnemex.androidtv.mvp.contracts.SearchScreenPresenterContract
import com.talnemex.androidtv.mvp.contracts.SearchScreenViewContract
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.common.SearchActions
import com.talnemex.mvp.tasks.toStateTask
import com.talnemex.tools.dev.console.DevConsole
import com.talnemex.mvp.state.StateStore
import com.talnemex.v3.interactors.search.SearchState
import java.util.Date

class SearchScreenPresenter(
    private val initialQuery: String
) : MvpPresenter<SearchScreenViewContract>(), SearchScreenPresenterContract {
    private val searchState = StateStore<SearchRequest, SearchActions, SearchState> { SearchState() }
    private var currentQuery = ""

    private val String.isDevCommand: Boolean
        get() = DevConsole.instance().isCommand(this)

    override fun onDateRangeChanged(from: Date?, to: Date?) {
        searchState.source().setDateRange(from, to)
    }

    override fun clearSearch() {
        // Clearing is skipped while the current query is one the dev console recognises as a
        // command.
        if (!currentQuery.isDevCommand) {
            searchState.source().clear()
        }
    }

    override fun onQueryChanged(query: String, byUser: Boolean) {
        currentQuery = query
        searchState.source().updateQuery(query, byUser)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // An empty query means nothing is set yet, so the initial query is shown with the flag
        // true; clearing the text back to empty also restores the initial query on the next
        // attach.
        if (currentQuery == "") {
            view?.showQuery(initialQuery, true)
        } else {
            view?.showQuery(currentQuery, false)
        }
        runTask(searchState.toStateTask { view?.showResults(it) })
    }
}
