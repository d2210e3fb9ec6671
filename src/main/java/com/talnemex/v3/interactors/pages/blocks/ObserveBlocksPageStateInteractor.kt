package com.talnemex.v3.interactors.pages.blocks

import com.talnemex.api.Api
import com.talnemex.api.ApiErrorHandler
import com.talnemex.api.ApiUser
import com.talnemex.difflist.WithId
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.utils.WatchCompletedEvent
import com.talnemex.v3.items.BannerSection
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.CollectionItem
import com.talnemex.v3.items.ContentSegmentItem
import com.talnemex.v3.items.ListState
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.NewsItem
import com.talnemex.v3.items.NewsItem2
import com.talnemex.v3.items.PageBlockItem
import com.talnemex.v3.items.PageBlockType
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortCollectionItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortSegmentItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.interactors.watched.GetWatchedItemsInteractor
import com.talnemex.v3.items.params.CollectionType
import com.talnemex.v3.items.params.PaginationParams
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject
import java.io.IOException

/**
 * The rows of the given blocks of a page, each block loaded from the Api into its row (a block with
 * nothing to show, or whose collection type the page can't show, gives no row). Loaded rows are kept,
 * so asking for more blocks loads only the new ones. An id from [entitiesStream] reloads the rows
 * showing that content; [refresh] reloads them all; a finished watch reloads the continue watching rows. A network
 * failure makes the state Offline.
 */
class ObserveBlocksPageStateInteractor(
    private val entitiesStream: Observable<String>,
    private val forceReload: Boolean
) : ObservableInteractor<ListState<List<Any>>, ObserveBlocksPageStateInteractor.Params> {

    data class Params(val blocks: List<PageBlockItem>, val supportedCollectionTypes: List<CollectionType>)

    /** A block's row; item is null when the block shows nothing. */
    private class Row(val item: Any?)

    private val rows = LinkedHashMap<String, Row>()
    private val refreshes = PublishSubject.create<Unit>()

    /** Drops the loaded rows; the state being observed loads them again. */
    fun refresh() = refreshes.onNext(Unit)

    override fun interact(params: Params): Observable<ListState<List<Any>>> =
        Observable.merge(
            refreshes.map { synchronized(rows) { rows.clear() } },
            entitiesStream.map { id -> forgetRowsShowing(id) }.filter { it },
            WatchCompletedEvent.observe().map {
                synchronized(rows) { params.blocks.filter { it.type is PageBlockType.ContinueWatching }.forEach { rows.remove(it.id) } }
            }
        )
            .map { Unit }
            .startWith(Unit)
            .doOnSubscribe { if (forceReload) synchronized(rows) { rows.clear() } }
            .switchMap { load(params) }

    private fun forgetRowsShowing(id: String): Boolean = synchronized(rows) {
        val showing = rows.filterValues { row -> (row.item as? SegmentItem)?.items?.any { it is WithId && it.id == id } == true }.keys
        showing.forEach { rows.remove(it) }
        showing.isNotEmpty()
    }

    private fun load(params: Params): Observable<ListState<List<Any>>> {
        val anyLoaded = synchronized(rows) { params.blocks.any { rows.containsKey(it.id) } }
        val state = Observable.from(params.blocks)
            .concatMapEager { block -> loadRow(block, params.supportedCollectionTypes) }
            .toList()
            .map<ListState<List<Any>>> { loaded -> ListState.Data(loaded.mapNotNull { it.item }) }
            .onErrorReturn { error -> if (error.isNetworkError()) ListState.Offline else throw error }
        return if (anyLoaded) state else state.startWith(ListState.Loading)
    }

    private fun loadRow(block: PageBlockItem, types: List<CollectionType>): Observable<Row> {
        synchronized(rows) { rows[block.id] }?.let { return Observable.just(it) }
        return loadBlock(block, types)
            .map { Row(it) }
            .doOnSuccess { row -> synchronized(rows) { rows[block.id] = row } }
            .toObservable()
            // A block the user can't see (favourites when signed out, ...) gives no row.
            .onErrorResumeNext { error -> if (error.isNetworkError()) Observable.error(error) else Observable.just(Row(null)) }
    }

    private fun loadBlock(block: PageBlockItem, types: List<CollectionType>): Single<Any?> = when (val type = block.type) {
        is PageBlockType.CollectionBlock -> loadCollection(block, type.collectionId, types)
        is PageBlockType.Banners -> Api().getAllBanners(type.page).map { banners ->
            banners.takeIf { it.isNotEmpty() }?.let { BannerSection(it.map(ShortBannerItem::fromDto), block.id, block.title) }
        }
        // The movies and episodes the user started, as the continue watching page lists them.
        is PageBlockType.ContinueWatching -> GetWatchedItemsInteractor().interact(PaginationParams(size = ROW_SIZE))
            .map { segment(block, type.title, it.items, ShortSegmentItem.Type.CONTINUE_WATCHING) }
        is PageBlockType.FavoriteChannels -> ApiUser().favoriteIds("channels", ROW_SIZE)
            .flatMap { ids -> Observable.from(ids).concatMapEager { Api().getChannelDetails(it).toObservable() }.toList().toSingle() }
            .map { channels -> segment(block, type.title, channels.map(ShortChannelItem::fromDto), ShortSegmentItem.Type.FAVORITE_CHANNELS) }
        is PageBlockType.FavoriteMovies -> ApiUser().favoriteIds("movies", ROW_SIZE)
            .flatMap { loadMovies(it) }
            .map { segment(block, type.title, it, ShortSegmentItem.Type.FAVORITE_MOVIES) }
        // The Api serves no matches list, program line or recommendations of a page yet: no row.
        else -> Single.just(null)
    }

    private fun segment(block: PageBlockItem, title: String?, items: List<Any>, type: ShortSegmentItem.Type): ShortSegmentItem? =
        items.takeIf { it.isNotEmpty() }?.let { ShortSegmentItem(block.id, block.title ?: title, it, type) }

    private fun loadMovies(ids: List<String>): Single<List<Any>> = Observable.from(ids)
        .concatMapEager { Api().getMovieDetails(it).toObservable() }
        .map<Any> { ShortMoviePosterItem.fromDto(it) }
        .toList()
        .toSingle()

    /**
     * A collection of channels shows their logos, one of news their cards, one of matches their match cards (a
     * collection row of its own), any other its movies' and series' posters.
     */
    private fun loadCollection(block: PageBlockItem, id: String, types: List<CollectionType>): Single<Any?> =
        Api().getCollectionById(id).flatMap { collection ->
            val refs = collection.items.orEmpty()
            val channels = refs.isNotEmpty() && refs.all { it.type == "channel" }
            val only = refs.mapTo(HashSet()) { it.type }.singleOrNull().takeIf { refs.isNotEmpty() }
            if (only == "match" && CollectionType.MATCHES_AND_HIGHLIGHTS in types) {
                return@flatMap Observable.from(refs).concatMapEager { Api().getMatchDetails(it.id).toObservable() }
                    .map<Any> { CardItem2.fromMatch(MatchInfoItem.fromDetailsDto(it, null)) }
                    .toList().toSingle()
                    .map<Any?> { CollectionItem(block.id, block.title ?: collection.name, it, ShortCollectionItem.fromDto(collection)) }
            }
            val items: Single<List<Any>>? = when {
                only == "news" && CollectionType.NEWS in types -> Observable.from(refs)
                    .concatMapEager { Api().getNews(it.id).toObservable() }
                    .map<Any> { NewsItem2(NewsItem.fromDto(it)) }
                    .toList().toSingle()
                channels && CollectionType.CHANNEL_LOGO in types ->
                    Api().getChannelsCollection(id, ROW_SIZE).map<List<Any>> { list -> list.map { ShortChannelItem.fromDto(it) } }
                !channels && CollectionType.MOVIE_POSTER in types ->
                    Api().getVodCollection(id, ROW_SIZE).map<List<Any>> { list ->
                        list.map { if (it.type == "series") ShortSeriesPosterItem.fromDto(it) else ShortMoviePosterItem.fromDto(it) }
                    }
                else -> null
            }
            items?.map<Any?> { list ->
                list.takeIf { it.isNotEmpty() }?.let {
                    // The row's more card opens the collection when it holds more than the row shows.
                    ContentSegmentItem(block.id, block.title ?: collection.name, it, ShortCollectionItem.fromDto(collection), refs.size > it.size)
                }
            } ?: Single.just(null)
        }

    private fun Throwable.isNetworkError(): Boolean = ApiErrorHandler.isOfflineError(this) ||
        generateSequence(this) { it.cause }.any { it is IOException || (it is retrofit.RetrofitError && it.kind == retrofit.RetrofitError.Kind.NETWORK) }

    companion object {
        /** The cards a row loads. */
        const val ROW_SIZE = 20
    }
}
