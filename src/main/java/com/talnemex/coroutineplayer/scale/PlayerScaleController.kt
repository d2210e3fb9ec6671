/*
 * Holds the player's scale type, restores it from a string preference, and sends each change
 * through an events channel. The same channel is also offered as an rx Observable. It also
 * decides, from how far the video's aspect ratio is from the surface's, which scale a switch
 * control should offer next.
 */
package com.talnemex.coroutineplayer.scale

import com.talnemex.coroutineplayer.events.EventsChannel
import com.talnemex.coroutineplayer.events.EventsSource
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.PlayerScaleWithSwitch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rx.Observable
import rx.subscriptions.Subscriptions
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.tools.preferences.StringPreference

class PlayerScaleController {
    companion object {
        /**
         * The threshold is relative to the video's aspect ratio, not an absolute difference.
         */
        private const val ASPECT_DIFF_FOR_SCALE_SWITCH = 0.010f

        private val preference = StringPreference("scale_type", PlayerScaleType.CENTER_INSIDE.name)

    }

    /**
     * Starts with the saved name, and falls back to CENTER_INSIDE when the saved value matches no
     * enum constant.
     */
    private val setScaleTypeSubject = EventsChannel(
            PlayerScaleType.values()
                    .find { it.name == preference.value }
                    ?: PlayerScaleType.CENTER_INSIDE
    )

    /**
     * Example: a 1920x1080 video (1.778) on a 1920x1200 surface (1.6) differs by 0.178, above
     * 0.0178, so switching is offered; on 1280x720 the difference is 0.
     */
    private fun isChangeableScale(videoSize: Size, surfaceSize: Size): Boolean {
        val videoAspectRatio = videoSize.width / videoSize.height.toFloat()
        return Math.abs(videoAspectRatio - surfaceSize.width / surfaceSize.height.toFloat()) > videoAspectRatio * ASPECT_DIFF_FOR_SCALE_SWITCH
    }

    /**
     * Cycles CENTER_INSIDE to CENTER_CROP to FIT_XY and back; it returns null when the ratios
     * nearly match, since then the scales look the same.
     */
    fun getScaleToSwitch(videoSize: Size, surfaceSize: Size, currentScale: PlayerScaleType): PlayerScaleType? {
        return if (isChangeableScale(videoSize, surfaceSize)) when (currentScale) {
            PlayerScaleType.CENTER_INSIDE -> PlayerScaleType.CENTER_CROP
            PlayerScaleType.CENTER_CROP -> PlayerScaleType.FIT_XY
            PlayerScaleType.FIT_XY -> PlayerScaleType.CENTER_INSIDE
        } else null
    }

    fun observeScale(): EventsSource<PlayerScaleType> = setScaleTypeSubject

    fun setScaleType(type: PlayerScaleType) {
        // The value is saved before it is sent, so it is kept even if nothing is listening.
        preference.value = type.name
        setScaleTypeSubject.send(type)
    }

    /** The player screen's call: moves on to the scale the current one can switch to, if any. */
    fun switchScaleType(scale: PlayerScaleWithSwitch) {
        scale.canSwitchTo?.let { setScaleType(it) }
    }

    /** The chosen scale as an rx stream: the current one first, then each change. */
    fun observeScaleType(): Observable<PlayerScaleType> = Observable.create { subscriber ->
        val job = GlobalScope.launch(Dispatchers.Unconfined) {
            observeScale().blockAndConsumeEachNext(true) { subscriber.onNext(it) }
        }
        subscriber.add(Subscriptions.create { job.cancel() })
    }
}
