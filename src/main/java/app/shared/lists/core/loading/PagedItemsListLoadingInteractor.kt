package app.shared.lists.core.loading

import app.shared.lists.core.interactors.PagedItemsChunkInteractor
import com.talnemex.difflist.DiffListData
import com.talnemex.incremental.list.interfaces.CanHandleScrollNearToEnd
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * A list loaded from [firstChunkParams] on: the first chunk, then, each time the list is scrolled to
 * its loading edge, the chunk before the first loaded one, put in front. hasMore tells whether an
 * earlier chunk remains. A first load starts from an empty list while its first chunk comes, so a new list
 * counts as a first load; a refresh replaces the list it shows.
 */
class PagedItemsListLoadingInteractor<TParams, TItem>(
    private val interactor: PagedItemsChunkInteractor<TParams, TItem>,
    private val firstChunkParams: TParams
) : ObservableInteractor<DiffListData<TItem>, NoParams>, CanHandleScrollNearToEnd {
    private val state = BehaviorSubject.create<DiffListData<TItem>>()
    private var previousParams: TParams? = null
    private var isLoading = false

    override fun interact(params: NoParams): Observable<DiffListData<TItem>> =
        interactor.interact(firstChunkParams).toObservable().concatMap { chunk ->
            synchronized(this) { previousParams = interactor.previousChunkParams(firstChunkParams) }
            state.onNext(DiffListData(chunk.items, hasMore = previousParams != null))
            state
        }.let { if (state.hasValue()) it else it.startWith(DiffListData(emptyList(), hasMore = true)) }

    override fun handleScrollNearToEnd() {
        val params = synchronized(this) {
            if (isLoading || !state.hasValue()) return
            previousParams?.also { isLoading = true }
        } ?: return
        interactor.interact(params).subscribe({ chunk ->
            val previous = interactor.previousChunkParams(params)
            synchronized(this) {
                previousParams = previous
                isLoading = false
            }
            state.onNext(DiffListData(chunk.items + state.value.items, hasMore = previous != null))
        }, { synchronized(this) { isLoading = false } })
    }
}
