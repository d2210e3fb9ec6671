/*
 * Turns visibility and query inputs into a stream of search widget states. setVisibility and
 * onQueryChanged push values into two BehaviorSubjects, which start at false and an empty string.
 * interact emits Hidden while the widget is not visible. While it is visible, it emits the merged
 * suggestion lists for the latest query. Suggestions come from a local helper, server suggestions
 * and server top matches, and channel top matches get the current programme from EventsManager
 * added to them. Because the subjects keep their last value, calls made before subscribing still
 * take effect.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.SearchSuggestionsHelper
import com.talnemex.v3.contracts.SearchWidget
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.EpgInfo
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.SearchSuggestionItem
import com.talnemex.v3.items.SearchSuggestionItem.Info
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single
import rx.functions.Func3
import rx.subjects.BehaviorSubject

class ObserveSearchWidgetStateInteractor(
        private val suggestionHelperProvider: () -> SearchSuggestionsHelper?
) : ObservableInteractor<SearchWidget.State, NoParams> {

    /**
     * Starts false, so a new subscriber first sees Hidden.
     */
    private val visibilitySubject = BehaviorSubject.create<Boolean>(false)
    /**
     * Starts empty, so becoming visible first emits a state with an empty list and no not-found
     * flag.
     */
    private val querySubject = BehaviorSubject.create<String>("")
    /**
     * Uses the device's time format from the application context, and only to format the start
     * times of current events.
     */
    private val dateFormat = android.text.format.DateFormat.getTimeFormat(TvApplication.getInstance())

    override fun interact(params: NoParams): Observable<SearchWidget.State> = visibilitySubject
            .distinctUntilChanged()
            .switchMap {
                if (it)
                    // switchMap drops the load for an older query once a new one arrives. Each
                    // item is stamped with the query it was loaded for. Repeated equal states,
                    // such as the same empty lists twice, are not re-emitted. A typed query whose search completes
                    // with nothing ends with a not-found state.
                    querySubject.distinctUntilChanged().switchMap { query ->
                        var found = false
                        // found is overwritten on every emitted list, and defer reads it only
                        // after the load completes. So only the last combined list decides whether
                        // a not-found state follows.
                        loadSuggestions(query).map { suggestions -> found = suggestions.isNotEmpty(); SearchWidget.State.Search(suggestions.map { it.copy(query = query) }) }
                                .concatWith(Observable.defer { if (found || query.isBlank()) Observable.empty() else Observable.just(SearchWidget.State.Search(emptyList(), notFound = true)) })
                    }.distinctUntilChanged()
                else
                    Observable.just(SearchWidget.State.Hidden)
            }

    fun onQueryChanged(query: String) {
        querySubject.onNext(query)
    }

    fun setVisibility(visible: Boolean) {
        visibilitySubject.onNext(visible)
    }

    private fun loadSuggestions(query: String): Observable<List<SearchSuggestionItem>> {
        // Blank queries, whether empty or whitespace only, skip every source and yield one empty
        // list.
        return if (query.isBlank()) {
            Observable.just(emptyList())
        } else {
            // Remote requests start only after the query has been stable for a while
            Observable.combineLatest(
                    loadServerSuggestions(query)
                            .toObservable()
                            .delaySubscription(queryProcessingDelayMs, TimeUnit.MILLISECONDS)
                            .startWith(Observable.just(emptyList())),
                    loadLocalSuggestions(query)
                            .toObservable(),
                    loadTopMatch(query)
                            .delaySubscription(queryProcessingDelayMs, TimeUnit.MILLISECONDS)
                            .startWith(Observable.just(emptyList())),
                    Func3 { server: List<SearchSuggestionItem>, local: List<SearchSuggestionItem>, topMatch: List<SearchSuggestionItem> -> local + topMatch + server }
            )
                    .onErrorResumeNext { Observable.just(emptyList()) }
        }
    }

    /**
     * Falls back to an empty list when the provider or the helper yields null. Entries with a null
     * value are dropped, and the value fills both of the first two fields.
     */
    private fun loadLocalSuggestions(query: String): Single<List<SearchSuggestionItem>> = suggestionHelperProvider.invoke()
            ?.getSuggestions(query)
            ?.map { it.mapNotNull { it.value?.let { SearchSuggestionItem(it, it, "", SearchSuggestionItem.Info.Local) } } }
            ?: Single.just(emptyList())

    /**
     * Uses the same mapping as the local source but tags items Server. A failed request reaches
     * the onErrorResumeNext in loadSuggestions.
     */
    private fun loadServerSuggestions(query: String): Single<List<SearchSuggestionItem>> = Api().searchSuggestions(query)
            .map { it.mapNotNull { it.value?.let { SearchSuggestionItem(it, it, "", SearchSuggestionItem.Info.Server) } } }

    private fun loadTopMatch(query: String): Observable<List<SearchSuggestionItem>> = Api().searchTopMatch(query).toSingle()
            .map {
                it.mapNotNull {
                    // Keeps only the three known type strings. Any other type drops the item.
                    val contentType = when (it.type) {
                        "movie" -> ContentType.MOVIES
                        "channel" -> ContentType.CHANNELS
                        "series" -> ContentType.SERIES
                        else -> null
                    }
                    if (contentType != null) {
                        SearchSuggestionItem(it.id, it.name.orEmpty(), "", Info.TopMatch(it.id, contentType, Image.all(it.images), null))
                    } else
                        null
                }
            }
            .toObservable()
            .switchMap {
                val tvContentIds = it
                        .mapNotNull { it.info as? Info.TopMatch }
                        .filter { it.type == ContentType.CHANNELS }
                        .map { it.id }
                // Without channel top matches the list is passed through once, with no event
                // lookup.
                if (tvContentIds.isEmpty())
                    Observable.just(it)
                else
                    EventsManager.observeAndFetchCurrentEvents(tvContentIds)
                            .map { events ->
                                it.map {
                                    if (it.info is Info.TopMatch && it.info.type == ContentType.CHANNELS)
                                        copyChannelSuggestionWithEvent(it, it.info, events)
                                    else
                                        it
                                }
                            }
            }

    /**
     * Sets currentEvent to the formatted start time, a space and the event name when events hold
     * an EpgInfo.Loaded for the id, and to null otherwise. For example, a loaded event "News"
     * whose start formats as "18:30" gives "18:30 News".
     */
    internal fun copyChannelSuggestionWithEvent(
            preferToCopy: SearchSuggestionItem,
            infoToCopy: SearchSuggestionItem.Info.TopMatch,
            events: Map<String, EpgInfo>
    ) = preferToCopy.copy(
            info = infoToCopy.copy(
                    currentEvent = events[infoToCopy.id]
                            ?.takeIf { it is EpgInfo.Loaded }
                            ?.let { "${dateFormat.format((it as EpgInfo.Loaded).event.startAt)} ${it.event.name}" }
            )
    )

    companion object {
        // Both remote sources wait this long before subscribing. If the query changes sooner, the
        // upstream switchMap drops the pending load, so no request is sent for the old query.
        private const val queryProcessingDelayMs = 700L
    }
}
