/*
 * Turns content switches, playback position, play/pause, control visibility and ad player
 * callbacks into a stream of AdState values that tells the player screen whether to show an ad.
 * Callers push events into BehaviorSubjects, and interact() combines them. The ad-enabled flag
 * picks between a NoAd-only stream and the full flow, which loads config and the no-VPAID device
 * list, then for each ContentInfo plays a pre-roll and then mid-rolls one at a time. The Ads state
 * carries callbacks that write back into adPlayerStatusSubject, and a COMPLETED status ends the
 * current roll.
 */
package com.talnemex.ad

import android.text.TextUtils
import com.talnemex.advertisement.AdSettings
import com.talnemex.advertisement.AdUrlBuilder
import com.talnemex.advertisement.NoAdUrlBuilder
import com.talnemex.utils.ConfigLoader
import com.talnemex.utils.Log
import com.talnemex.utils.Logger
import com.talnemex.v3.dto.AdsParamsItem
import com.talnemex.v3.items.ConfigItem
import com.talnemex.v3.items.NoVpaidDeviceItem
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class ObserveAdPlayerStateInteractor(
        private val observeAdEnabled: ObserveAdEnabledInteractor,
        private val adsDisabledForId: (String) -> Boolean = { false }
) {
    // Last value seen from observeAdEnabled, replayed first to each new interact() subscriber;
    // null until one arrives, and then read as enabled.
    private var adEnabled: Boolean? = null
    var contentId: String? = null
        private set

    // Seeded with null, so a new subscriber first gets NoAd(false) until content is set.
    private val contentInfoSubject: BehaviorSubject<ContentInfo?> = BehaviorSubject.create(null as ContentInfo?)
    private val visibleSubject = BehaviorSubject.create(true)
    private val adPlayerStatusSubject = BehaviorSubject.create(AdPlayerStatus.PREPARING)
    // Starts at 0, so the mid-roll index stream has a position before the player reports one.
    private val midRollPositionSubject = BehaviorSubject.create<Int?>(0)
    private val playingSubject = BehaviorSubject.create(false)

    // Roll indexes whose ad flow has completed, including -1 for the pre-roll. It is read and
    // written from Rx threads, so every access locks on the list itself.
    private val shownMidRollIndexes = ArrayList<Int>()

    // Clearing contentInfo makes the active stream emit NoAd(false), and PREPARING is left ready
    // for the next pre-roll.
    fun reset() {
        contentId = null
        synchronized(shownMidRollIndexes) { shownMidRollIndexes.clear() }
        adPlayerStatusSubject.onNext(AdPlayerStatus.PREPARING)
        contentInfoSubject.onNext(null)
    }

    // COMPLETED and null adsParams mean this content starts without any ad: observeAdStates sees
    // no adsParams and emits NoAd(true).
    fun startContent(contentId: String) {
        this.contentId = contentId
        synchronized(shownMidRollIndexes) { shownMidRollIndexes.clear() }
        adPlayerStatusSubject.onNext(AdPlayerStatus.COMPLETED)
        contentInfoSubject.onNext(ContentInfo(contentId, null))
    }

    fun onPlaybackPosition(positionMs: Int?) = midRollPositionSubject.onNext(positionMs)

    fun setPlaying(playing: Boolean) = playingSubject.onNext(playing)

    // Ignored when the id matches the current one, even if adsParams differ. shownMidRollIndexes
    // is not cleared here, so indexes marked earlier stay marked until reset or startContent.
    fun switchContent(contentId: String, adsParams: AdsParamsItem?) {
        if (contentId != this.contentId) {
            this.contentId = contentId
            adPlayerStatusSubject.onNext(AdPlayerStatus.PREPARING)
            contentInfoSubject.onNext(ContentInfo(contentId, adsParams))
        }
    }

    // startWith(adEnabled) lets a late subscriber start from the cached flag, and
    // distinctUntilChanged keeps an unchanged flag from restarting the ad flow through switchMap.
    fun interact(): Observable<AdState> = observeAdEnabled.observeAdEnabled()
            .doOnNext { adEnabled = it }
            .startWith(adEnabled)
            .map { it ?: true }//by default enable ads
            .distinctUntilChanged()
            .doOnNext { Log.v(this, "interactenabled=$it") }
            .switchMap { it ->
                observeAdStates(it)
            }.distinctUntilChanged()
            .subscribeOn(rx.schedulers.Schedulers.io())
            .doOnCompleted { Log.d(this) { "on ad completed" } }
            .doOnNext { Log.d(this) { "on next ad state $it" } }


    private fun observeAdStates(adEnabled: Boolean): Observable<AdState> =
            if (adEnabled) Single.zip(ConfigLoader.getConfig().toSingle(), NoVpaidDevicesListCache.getNoVpaidDevicesList()) { t1, t2 -> t1 to t2 }
                    .flatMapObservable { (config, vpaid) ->
                        contentInfoSubject.switchMap { contentInfo ->
                            val adsParams = contentInfo?.adsParams
                            val url = adsParams?.adUrlTemplate
                            Log.v(this, "url=$url ${"adsDisabledForId=${adsDisabledForId(contentInfo?.contentId ?: " ")}"}")
                            // Ads run only with both content and adsParams present and the id not
                            // excluded. Otherwise NoAd tells whether content exists.
                            if (contentInfo != null && adsParams != null && !adsDisabledForId(contentInfo.contentId))
                                observeAdPlayerState(contentInfo, config, vpaid)
                            else
                                Observable.just<AdState>(AdState.NoAd(contentInfo != null))
                        }
                    }
            else
                contentInfoSubject.map<AdState> { contentInfo -> AdState.NoAd(contentInfo != null) }


    private fun observeAdPlayerState(contentInfo: ContentInfo, config: ConfigItem, noVpaidDevice: NoVpaidDeviceItem): Observable<AdState> =
            buildPlayerParams(contentInfo, config, noVpaidDevice).let { params ->
                Log.d(this) { "ad player params $params" }
                // startWith(-1) queues the pre-roll ahead of any mid-roll. concatMap runs one roll
                // at a time, so an index that arrives during an ad waits until that ad completes.
                observeMidRollIndex(contentInfo.adsParams?.midRoll)
                        .distinctUntilChanged()
                        .startWith(-1)
                        .concatMap<AdState> { index ->
                            Log.d(this) { "mid roll index $index" }
                            // A null index (no mid-roll due, or no mid-roll params) or an index
                            // already shown gives NoAd(true) right away.
                            if (index == null || synchronized(shownMidRollIndexes) { shownMidRollIndexes.contains(index) }) {
                                Observable.just(AdState.NoAd(true))
                            } else
                                observePlayerStatus(config)
                                        .doOnSubscribe { if (index >= 0) adPlayerStatusSubject.onNext(AdPlayerStatus.PREPARING) }
                                        .switchMap { status ->
                                            Log.d(this) { "ad player status $status" }
                                            // The pre-roll uses the content's preRollCount, while
                                            // each mid-roll plays a single ad.
                                            val statusParams = when {
                                                index < 0 -> params
                                                else -> params?.copy(preRollCount = 1)
                                            }
                                            // Control visibility changes re-emit the same status
                                            // with a new visible flag without touching the player
                                            // status.
                                            visibleSubject.map { visible ->
                                                status to
                                                        buildState(
                                                                contentInfo,
                                                                statusParams,
                                                                status,
                                                                visible
                                                        )
                                            }
                                        }
                                        .takeUntil { (status) -> status == AdPlayerStatus.COMPLETED }
                                        .map { it.second }
                                        .doOnCompleted { synchronized(shownMidRollIndexes) { shownMidRollIndexes.add(index) } }
                        }
            }

    private fun observePlayerStatus(config: ConfigItem): Observable<AdPlayerStatus> = adPlayerStatusSubject.switchMap { status ->
        // While preparing, fall back to completed once the configured timeout passes
        if (status == AdPlayerStatus.PREPARING && config.adPrepareTimeoutMs != null)
            // switchMap cancels this timer as soon as any new status arrives. Example: with a
            // timeout of 5000 ms and no player callback within 5 s, COMPLETED is emitted,
            // takeUntil ends the roll and its index is marked shown.
            Observable.just(AdPlayerStatus.COMPLETED).delay(config.adPrepareTimeoutMs!!, TimeUnit.MILLISECONDS).startWith(status)
        else
            Observable.just(status)
    }

    // With no mid-roll params the stream is just null, so after the pre-roll the state becomes
    // NoAd(true).
    private fun observeMidRollIndex(params: AdsParamsItem.MidRollParams?): Observable<Int?> {
        Log.d(this) { "mid roll params $params" }
        return if (params == null) {
            Observable.just<Int?>(null)
        } else {
            // Last reported index, kept across emissions so each index is emitted once
            var reportedIndex = -1
            // Any change to playing or position re-runs this block, and a null position yields
            // null.
            Observable.combineLatest(playingSubject.distinctUntilChanged(), midRollPositionSubject.distinctUntilChanged()) { playing, position ->
                Log.v(this, "playback state changed $playing $position")
                position?.let { positionMs ->
                    val lastIndexBeforePosition = params.getLastIndexBeforePosition(positionMs)
                    Log.v(this, "playback state change $playing $lastIndexBeforePosition")
                    if (reportedIndex != lastIndexBeforePosition) {
                        reportedIndex = lastIndexBeforePosition
                        if (playing && lastIndexBeforePosition >= 0) {
                            lastIndexBeforePosition
                        } else
                            null
                    } else
                        null
                }
            }
        }

    }

    // A null result means no ad URL could be built, and buildState then gives NoAd(true).
    private fun buildPlayerParams(contentInfo: ContentInfo, config: ConfigItem, noVpaidDevice: NoVpaidDeviceItem): AdWebPlayerParams? {
        val isNoVpaidDevice = noVpaidDevice.isNoVpaidDevice
        val url = buildAdUrl(contentInfo, isNoVpaidDevice)
        return if (url != null) {
            // The countdown is turned on whenever the config has a non-empty countdown text.
            val countdown = config.countdownText.isNotEmpty()
            // The loading timeout is truncated to whole seconds: 15000 ms gives 15, and 1500 ms
            // gives 1.
            AdWebPlayerParams(
                    url,
                    contentInfo.adsParams?.preRollCount ?: 1,
                    TimeUnit.MILLISECONDS.toSeconds(AdSettings.getInstance().loadingTimeoutMs),
                    AdSettings.getInstance().playerOptions,
                    countdown,
                    noVpaidDevice = isNoVpaidDevice
            )
        } else
            null
    }

    private fun buildState(
            contentInfo: ContentInfo?,
            params: AdWebPlayerParams?,
            playerStatus: AdPlayerStatus?,
            visible: Boolean
    ): AdState =
            when {
                contentInfo == null -> AdState.NoAd()
                params == null -> AdState.NoAd(true)
                else -> {
                    // A blank player source stored in AdPreferences turns the state into
                    // NoAd(true) even when params exist.
                    val noRollIdentifier: String? =
                            AdPreferences.playerSource.value.takeIf { it.isNotBlank() }
                    when {
                        noRollIdentifier == null -> AdState.NoAd(true)
                        playerStatus == AdPlayerStatus.COMPLETED -> AdState.NoAd(true)
                        else -> {
                            // PREPARING counts as loading, so the ad UI shows a loading state from
                            // the start of a roll until the player reports PLAYING.
                            val isLoading = playerStatus in listOf(AdPlayerStatus.LOADING, AdPlayerStatus.PREPARING)
                            val isError = false
                            // The four callbacks feed player events back into
                            // adPlayerStatusSubject, which drives observePlayerStatus for the
                            // active roll.
                            AdState.Ads(noRollIdentifier, params, visible, isLoading, isError,
                                    {
                                        onAdSequenceStarted()
                                    },
                                    {
                                        onAdSequenceCompleted()
                                    },
                                    {
                                        onAdChunkStarted()
                                    },
                                    {
                                        onAdChunkCompleted()
                                    }
                            )
                        }
                    }
                }
            }

    private fun buildAdUrl(contentInfo: ContentInfo, noVpaidDevice: Boolean): String? {
        val adUrlTemplate = contentInfo.adsParams?.adUrlTemplate ?: return null
        val adSettings = AdSettings.getInstance()
        val useCustomUrls = adSettings.serverPreference
        // The template builder is used only while the server preference still holds its default
        // value and the template is non-empty. Any other value falls back to NoAdUrlBuilder.
        val value = if (TextUtils.equals(useCustomUrls.defaultValue, useCustomUrls.value) && adUrlTemplate.isNotEmpty()) {
            AdUrlBuilder(contentInfo.contentId, adUrlTemplate, noVpaidDevice)
        } else
            NoAdUrlBuilder(contentInfo.contentId, noVpaidDevice)
        // A null URL from the builder becomes null params upstream.
        return value.buildUrl()?.toString()
    }

    private data class ContentInfo(val contentId: String, val adsParams: AdsParamsItem?)

    private enum class AdPlayerStatus {
        PREPARING, LOADING, PLAYING, COMPLETED
    }

    // Between chunks the state goes back to loading instead of ending, so the roll continues with
    // the next ad.
    private fun onAdChunkCompleted() {
        Logger.d(this, "onAdChunkCompleted")
        adPlayerStatusSubject.onNext(AdPlayerStatus.LOADING)
    }

    private fun onAdChunkStarted() {
        Logger.d(this, "onAdChunkStarted")
        adPlayerStatusSubject.onNext(AdPlayerStatus.PLAYING)
    }

    private fun onAdSequenceCompleted() {
        Logger.d(this, "onAdSequenceCompleted")
        // COMPLETED ends the current roll through takeUntil and lets the next queued index start.
        adPlayerStatusSubject.onNext(AdPlayerStatus.COMPLETED)
    }

    private fun onAdSequenceStarted() {
        Logger.d(this, "onAdSequenceStarted")
        adPlayerStatusSubject.onNext(AdPlayerStatus.LOADING)
    }

    // the player screen's calls

    fun observeState(): Observable<AdState> = interact()

    // The argument is inverted, so paused = true stops mid-roll index reporting.
    fun setPaused(paused: Boolean) = setPlaying(!paused)

    fun setPlayerPosition(positionMs: Int?) = onPlaybackPosition(positionMs)

    /** Starts the ad flow of the stream's content (pre-roll first). */
    fun loadAds(contentId: String, adsParams: AdsParamsItem?) = switchContent(contentId, adsParams)

    // the ad player presenter's calls

    /** The content whose ads were asked for last; null once the content changes. */
    val lastHandledContentId: String?
        get() = contentId

    /** The content is changing: its ads are dropped until the new stream is loaded. */
    fun onContentChanged() = reset()

    // Has no effect when contentId equals the current one.
    fun onStreamLoaded(contentId: String, adsParams: AdsParamsItem?) = switchContent(contentId, adsParams)

    fun setAdControlsVisibility(visible: Boolean) = visibleSubject.onNext(visible)

    fun onPlaybackStatusChanged(playing: Boolean) = setPlaying(playing)

    // Unlike onPlaybackPosition, this accepts only a non-null position.
    fun onPlaybackPositionChanged(positionMs: Int) = onPlaybackPosition(positionMs)
}
