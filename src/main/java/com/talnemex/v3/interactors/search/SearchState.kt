package com.talnemex.v3.interactors.search

import com.talnemex.androidtv.mvp.contracts.SearchRequest
import com.talnemex.androidtv.mvp.contracts.SearchResults
import com.talnemex.mvp.common.SearchActions
import com.talnemex.mvp.state.StoreState
import com.talnemex.v3.items.LoadState
import com.talnemex.v3.items.params.PaginatedSearchParams
import rx.Observable
import rx.subjects.BehaviorSubject
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The search screen's search: the latest request wins. A blank query shows no results at once; a
 * query typed by the user is searched after a short pause, so each keystroke does not start a
 * search; any other request is searched at once. A failed search shows as offline.
 */
class SearchState(
    private val interactor: GetSearchResultInteractor = GetSearchResultInteractor(),
    private val typingDelayMs: Long = TYPING_DELAY_MS
) : StoreState<SearchRequest, LoadState<SearchResults>>, SearchActions {

    private val requests = BehaviorSubject.create(SearchRequest(""))

    private val current: SearchRequest get() = requests.value

    override fun request(request: SearchRequest) {
        requests.onNext(request)
    }

    override fun updateQuery(query: String, byUser: Boolean) {
        // Repeating the same query changes nothing.
        if (query != current.query) request(current.copy(query = query, byUser = byUser))
    }

    override fun setDateRange(from: Date?, to: Date?) = request(current.copy(from = from, to = to, byUser = false))

    override fun clear() = request(SearchRequest(""))

    override fun observe(): Observable<LoadState<SearchResults>> =
        requests.switchMap { request ->
            if (request.query.isBlank()) {
                Observable.just(LoadState.loaded(SearchResults(request.query, emptyList())))
            } else {
                val search = interactor.interact(PaginatedSearchParams(request.query, request.from?.time, request.to?.time))
                    .toObservable()
                    .map { LoadState.loaded(SearchResults(request.query, it.items)) }
                    .onErrorReturn { LoadState.Offline }
                val delayed = if (request.byUser) Observable.timer(typingDelayMs, TimeUnit.MILLISECONDS).concatMap { search } else search
                delayed.startWith(LoadState.loading<SearchResults>())
            }
        }

    companion object {
        const val TYPING_DELAY_MS = 500L
    }
}
