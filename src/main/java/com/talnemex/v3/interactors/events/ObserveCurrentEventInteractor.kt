/*
 * Tracks the programme-guide event airing on the selected channel at a time shifted from the
 * NTP-corrected clock. Callers push the content through onContentChanged and an offset in
 * milliseconds through onOffsetFromNowChanged. interact combines these with a one-minute ticker
 * into a channel and date pair. Each new pair switches to a fresh lookup and cancels the previous
 * one, and lastEvent is shared between lookups so an event that still covers the time is
 * re-emitted without fetching. Nothing is emitted until a content value has been pushed, because
 * the channel subject has no initial value.
 */
package com.talnemex.v3.interactors.events

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.EpgInfo
import com.talnemex.v3.items.RawEventItem
import java.util.Date
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.subjects.BehaviorSubject

class ObserveCurrentEventInteractor : ObservableInteractor<RawEventItem?, NoParams> {
    private val channelIdSubject = BehaviorSubject.create<String>()
    /**
     * Starts at 0, so the time stream emits at once using the unshifted clock.
     */
    private val offsetFromNowSubject = BehaviorSubject.create(0)
    private val ntp = Ntp.getInstance(TvApplication.getInstance())
    private var lastEvent: RawEventItem? = null

    /**
     * Yields null when the channel's entry is not EpgInfo.Loaded.
     */
    private fun loadEvent(channelId: String, time: Date): Observable<RawEventItem?> =
        EventsManager
            .observeAndFetchEventsByTime(listOf(channelId), time)
            .map { (it[channelId] as? EpgInfo.Loaded)?.event }

    /**
     * Non-channel content pushes null, which makes interact emit null.
     */
    fun onContentChanged(content: ContentIdentity?) =
        channelIdSubject.onNext(content?.takeIf { it.type == ContentIdentity.Type.CHANNEL }?.id)

    fun onOffsetFromNowChanged(offsetFromNow: Int) =
        offsetFromNowSubject.onNext(offsetFromNow)

    override fun interact(params: NoParams): Observable<RawEventItem?> = Observable
        .combineLatest(
            channelIdSubject
                .distinctUntilChanged(),
            Observable.combineLatest(
                offsetFromNowSubject
                    .distinctUntilChanged(),
                // Minute ticks recalculate the current time
                Observable.interval(0, 1, TimeUnit.MINUTES),
                { offset: Int, _: Long -> Date(ntp.currentTimeMillis + offset) }
            )
                .distinctUntilChanged(),
            { channelId: String?, date: Date -> channelId to date }
        )
        .onBackpressureLatest()
        .switchMap { (channelId, date) ->
            when {
                // Non-channel content has no event.
                channelId == null -> Observable.just(null)
                // Reuse the last event while it still covers the requested time on the same channel
                lastEvent.let { it !== null && it.channelId == channelId && it.startAt.before(date) && it.endAt.after(date) } ->
                    Observable.just(lastEvent)
                else -> {
                    // Emitting null first clears the previous event while the new one loads. For
                    // example, after a channel switch nothing is shown until the fetch returns.
                    // The stored result feeds the reuse check above.
                    loadEvent(channelId, date)
                        .doOnNext { lastEvent = it }
                        .startWith(null as RawEventItem?)
                }
            }
        }
        .distinctUntilChanged()
}
