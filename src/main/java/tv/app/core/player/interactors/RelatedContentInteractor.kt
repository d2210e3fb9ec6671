package tv.app.core.player.interactors

import com.talnemex.v3.interactors.channels.GetOnAirChannelsInteractor
import com.talnemex.v3.items.params.ChannelsParams
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.v3.items.OnAirChannelItem
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject

/**
 * Keeps the related channels the user sees up to date: when the visible range of the related
 * list changes, the channels in it are loaded again, with what is on air on them, and handed out with that range.
 */
class RelatedContentInteractor(private val selectedContent: Observable<String>) {
    private val visibleRange = BehaviorSubject.create(0..4)

    fun setVisibleRange(first: Int, last: Int) = visibleRange.onNext(first..last)

    fun observeRelatedContent(items: List<OnAirChannelItem>): Observable<Pair<IntRange, List<WithContentIdentity>>> =
        visibleRange.distinctUntilChanged().switchMap { range ->
            val inRange = range.filter { it in items.indices }
            Observable.from(inRange)
                .concatMap { index -> reload(items[index]).toObservable().map { index to it } }
                .toList()
                .map { reloaded ->
                    val fresh: MutableList<WithContentIdentity> = items.toMutableList()
                    reloaded.forEach { (index, item) -> fresh[index] = item }
                    range to (fresh as List<WithContentIdentity>)
                }
        }

    private fun reload(item: OnAirChannelItem): Single<OnAirChannelItem> =
        GetOnAirChannelsInteractor().interact(ChannelsParams(ids = listOf(item.id)))
            .map { chunk ->
                val fresh = chunk.items.first()
                item.copy(
                    channel = item.channel.copy(name = fresh.channel.name, logo = fresh.channel.logo ?: item.channel.logo),
                    currentEvent = fresh.currentEvent,
                    scheduleUnavailable = fresh.scheduleUnavailable
                )
            }
            .onErrorReturn { item }
}
