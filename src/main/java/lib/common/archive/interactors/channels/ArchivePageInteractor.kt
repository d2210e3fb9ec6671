package lib.common.archive.interactors.channels

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.EmptyParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.items.ShortChannelItem
import lib.common.archive.items.ArchiveData
import lib.tv.core.items.ChannelItem
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.TimeUnit

/**
 * The archive page: the channels that have catch-up, a page at a time ([loadMore]), each with its
 * archived events, loaded only for the channels the page shows ([loadEvents]). Observing gives the
 * current archive and every change to it; the first observation loads the first page.
 */
class ArchivePageInteractor(
    private val pageSize: Int = PAGE_SIZE
) : ObservableInteractor<ArchiveData, EmptyParams> {
    private val lock = Any()
    private val state = BehaviorSubject.create<ArchiveData>()
    private val errors = PublishSubject.create<Throwable>()
    private val subscriptions = CompositeSubscription()

    private var channels = emptyList<ChannelItem>()
    private var offset = 0
    private var hasMore = true
    private var isLoadingPage = false
    /** Channels whose events are loaded or being loaded. */
    private val eventsRequested = HashSet<String>()

    override fun interact(params: EmptyParams): Observable<ArchiveData> {
        if (!state.hasValue()) loadMore()
        return Observable.merge(state, errors.flatMap { Observable.error<ArchiveData>(it) })
    }

    /** Loads the next page of channels, unless one is loading or there are no more. */
    fun loadMore() {
        synchronized(lock) {
            if (isLoadingPage || !hasMore) return
            isLoadingPage = true
        }
        val from = synchronized(lock) { offset }
        subscriptions.add(
            Api().getChannels(from, pageSize)
                .subscribeOn(Schedulers.io())
                .subscribe({ page -> onPageLoaded(page.map { ShortChannelItem.fromDto(it) }) }, { error ->
                    synchronized(lock) { isLoadingPage = false }
                    errors.onNext(error)
                })
        )
    }

    private fun onPageLoaded(page: List<ShortChannelItem>) {
        val firstPage: Boolean
        val loadNext: Boolean
        synchronized(lock) {
            firstPage = channels.isEmpty()
            offset += page.size
            hasMore = page.size >= pageSize
            channels = channels + page.filter { it.catchupPeriod != null }.map { ChannelItem(it) }
            isLoadingPage = false
            // A page without catch-up channels shows nothing new: the next one is loaded straight away.
            loadNext = hasMore && page.none { it.catchupPeriod != null }
        }
        publish()
        if (loadNext) loadMore()
        else if (firstPage) loadEvents(channels.take(FIRST_ROWS).map { it.channel.id })
    }

    /** Loads the archived events of the given channels, those not loaded or loading yet. */
    fun loadEvents(ids: List<String>) {
        val toLoad = synchronized(lock) {
            channels.filter { it.channel.id in ids && eventsRequested.add(it.channel.id) }
        }
        toLoad.forEach { row ->
            val days = ((row.channel.catchupPeriod?.getDuration(TimeUnit.MILLISECONDS) ?: 0L) / TimeUnit.DAYS.toMillis(1)).toInt() + 1
            subscriptions.add(
                ChannelEventsInteractor(days).interact(row.channel.id)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ events ->
                        synchronized(lock) {
                            channels = channels.map { if (it.channel.id == row.channel.id) it.copy(events = events) else it }
                        }
                        publish()
                    }, {
                        // Asked for again the next time the channel comes into view.
                        synchronized(lock) { eventsRequested.remove(row.channel.id) }
                    })
            )
        }
    }

    /** Cancels the loads under way; what has loaded stays, and what was cut short is loaded again when asked. */
    fun stop() {
        subscriptions.clear()
        synchronized(lock) {
            isLoadingPage = false
            eventsRequested.retainAll(channels.filter { it.events.isNotEmpty() }.map { it.channel.id }.toSet())
        }
    }

    private fun publish() {
        val data = synchronized(lock) { ArchiveData(channels, hasMore) }
        state.onNext(data)
    }

    companion object {
        const val PAGE_SIZE = 20
        /** The rows whose events are loaded with the first page, before any scrolling. */
        private const val FIRST_ROWS = 5
    }
}
