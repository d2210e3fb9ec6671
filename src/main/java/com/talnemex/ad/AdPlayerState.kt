package com.talnemex.ad

/**
 * The state of the ad player.
 */
sealed class AdPlayerState {
    /**
     * True if the content playback is allowed
     */
    open val contentPlaybackAllowed = false

    /**
     * No ad is playing
     * @property contentPlaybackAllowed True if the content playback is allowed
     */
    data class Idle(
        override val contentPlaybackAllowed: Boolean = false
    ) : AdPlayerState()

    /**
     * Ad player is loading
     */
    object Loading : AdPlayerState()

    /**
     * Ad player is active
     * @property controlsVisible If true, the controls should be visible
     * @property loadingIndicatorVisible If true, the loading indicator should be visible
     * @property onAdSequenceStarted Should be called when the ad sequence is started
     * @property onAdSequenceCompleted Should be called when the ad sequence is completed
     * @property onAdChunkStarted Should be called when the ad chunk is started
     * @property onAdChunkCompleted Should be called when the ad chunk is completed
     * @property webPlayerUrl The url of the web player
     * @property webPlayerParams The parameters of the web player
     */
    data class Active(
        val webPlayerUrl: String,
        val webPlayerParams: AdWebPlayerParams,
        val controlsVisible: Boolean,
        val loadingIndicatorVisible: Boolean,
        val onAdSequenceStarted: () -> Unit,
        val onAdSequenceCompleted: () -> Unit,
        val onAdChunkStarted: () -> Unit,
        val onAdChunkCompleted: () -> Unit,
        val isPaused: Boolean = false
    ) : AdPlayerState() {
        // the names the ad web player holder reads
        val url get() = webPlayerUrl
        val params get() = webPlayerParams
        val isHidden get() = !controlsVisible
        val isMaximized get() = controlsVisible
        fun onParamsLoaded() = onAdSequenceStarted()
        fun onItemStarted() = onAdChunkStarted()
        fun onItemFinished() = onAdChunkCompleted()
        fun onAdEnded() = onAdSequenceCompleted()
    }
}
