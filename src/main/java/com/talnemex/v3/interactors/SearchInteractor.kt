package com.talnemex.v3.interactors

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.SearchActivityWrapper
import com.talnemex.v3.contracts.SearchWidget
import com.talnemex.v3.items.SearchItem
import com.talnemex.v3.items.SearchSuggestionItem
import common.ui.search.contract.SearchState
import rx.Observable

/**
 * The search widget's state, on ObserveSearchWidgetStateInteractor: idle while the widget is closed, else
 * the recent and server suggestions for the query (a search by their text) and its top matches (their content).
 */
class SearchInteractor(
    activityWrapper: () -> SearchActivityWrapper?
) : ObservableInteractor<SearchState, NoParams> {
    private val suggestions = ObserveSearchWidgetStateInteractor { activityWrapper()?.suggestionsHelper }

    override fun interact(params: NoParams): Observable<SearchState> = suggestions.interact(params).map { state ->
        when (state) {
            SearchWidget.State.Hidden -> SearchState.Idle
            is SearchWidget.State.Search -> SearchState.Active(state.suggestions.map { it.toSearchItem() }, state.notFound)
        }
    }

    fun setActive(active: Boolean) = suggestions.setVisibility(active)

    fun setQuery(query: String) = suggestions.onQueryChanged(query)

    private fun SearchSuggestionItem.toSearchItem() = when (val info = info) {
        is SearchSuggestionItem.Info.TopMatch -> SearchItem(info.id, title, SearchItem.Kind.Content(info.type))
        else -> SearchItem(id, title, SearchItem.Kind.Suggestion)
    }
}
