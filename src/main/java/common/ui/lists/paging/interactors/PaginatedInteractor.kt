package common.ui.lists.paging.interactors

import com.talnemex.difflist.DiffListData
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.params.PaginationParams
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * Loads a list page after page, starting at [firstPage], and emits the items gathered so far
 * after each page: with hasMore while pages remain, without it once a page comes back short.
 * [cancel] stops the loading for good.
 */
class PaginatedInteractor<T>(
    private val pageInteractor: SingleInteractor<List<T>, PaginationParams>,
    private val firstPage: PaginationParams
) : ObservableInteractor<DiffListData<T>, NoParams> {
    private val cancelled = BehaviorSubject.create(false)

    override fun interact(params: NoParams): Observable<DiffListData<T>> =
        loadFrom(firstPage, emptyList()).takeUntil(cancelled.filter { it })

    private fun loadFrom(page: PaginationParams, loaded: List<T>): Observable<DiffListData<T>> =
        pageInteractor.interact(page).toObservable().concatMap { items ->
            val all = loaded + items
            if (items.size < page.size) Observable.just(DiffListData(all, hasMore = false))
            else Observable.just(DiffListData(all, hasMore = true)).concatWith(loadFrom(page.next(), all))
        }

    fun cancel() = cancelled.onNext(true)
}
