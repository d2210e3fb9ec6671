package com.talnemex.v3.interactors.pages.blocks

import com.talnemex.api.Api
import com.talnemex.api.ApiErrorHandler
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.interactors.pages.toPageBlockItem
import com.talnemex.v3.items.ListState
import com.talnemex.v3.items.PageBlockType
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.params.CollectionType
import rx.Observable
import rx.subjects.BehaviorSubject
import java.io.IOException
import kotlin.reflect.KClass

/**
 * A page of blocks loaded a few blocks at a time: reads the page's blocks (GET /v1/pages/{id}.json),
 * keeps those of the kinds in [blocks], and has the interactor from [observe] show the first
 * [pageSize] of them; each [loadMore] (the list scrolled near its end) adds the next [pageSize].
 */
class IncrementalLoadingOnScrollPositionInteractor(
    private val blocks: List<KClass<out PageBlockType>>,
    private val callSupportedCollectionTypes: List<CollectionType>,
    private val observe: () -> ObserveBlocksPageStateInteractor,
    private val pageSize: Int = PAGE_SIZE
) : ObservableInteractor<ListState<List<Any>>, PageItem.Blocks> {
    private var observer: ObserveBlocksPageStateInteractor? = null
    private val shownCount = BehaviorSubject.create(pageSize)
    @Volatile
    private var total = Int.MAX_VALUE

    /** The interactor observing the shown blocks, once the page is observed. */
    fun current(): ObserveBlocksPageStateInteractor? = observer

    fun loadMore() {
        val shown = shownCount.value
        if (shown < total) shownCount.onNext(shown + pageSize)
    }

    override fun interact(params: PageItem.Blocks): Observable<ListState<List<Any>>> {
        val observer = observer ?: observe().also { observer = it }
        return Api().getPage(params.id)
            .map { page -> page.blocks.orEmpty().mapNotNull { it.toPageBlockItem() }.filter { it.type::class in blocks } }
            .doOnSuccess { total = it.size }
            .toObservable()
            .switchMap { all ->
                shownCount.distinctUntilChanged().switchMap { count ->
                    observer.interact(ObserveBlocksPageStateInteractor.Params(all.take(count), callSupportedCollectionTypes))
                }
            }
            .onErrorReturn { error -> if (ApiErrorHandler.isOfflineError(error) || generateSequence(error) { it.cause }.any { it is IOException }) ListState.Offline else throw error }
            .startWith(ListState.Loading)
    }

    companion object {
        const val PAGE_SIZE = 5
    }
}
