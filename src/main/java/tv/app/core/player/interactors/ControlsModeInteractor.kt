package tv.app.core.player.interactors

import com.talnemex.androidtv.mvp.contracts.PlayerScreen.ControlsMode
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.rxplayer.PlayerControl
import rx.Observable
import rx.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * What the player shows over the video. The playback controls hide by themselves after
 * [hideDelayMs] without a new request; the selection modes stay until changed.
 */
class ControlsModeInteractor(private val hideDelayMs: Long = 5000) : ObservableInteractor<ControlsMode, PlayerControl> {
    private val modeSubject = BehaviorSubject.create(ControlsMode.HIDDEN)

    fun setMode(mode: ControlsMode) = modeSubject.onNext(mode)

    override fun interact(params: PlayerControl): Observable<ControlsMode> =
        modeSubject.switchMap { mode ->
            if (mode == ControlsMode.PLAYBACK) {
                Observable.just(mode).concatWith(
                    Observable.timer(hideDelayMs, TimeUnit.MILLISECONDS).map { ControlsMode.HIDDEN }
                )
            } else {
                Observable.just(mode)
            }
        }.distinctUntilChanged()
}
