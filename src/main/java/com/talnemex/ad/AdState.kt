package com.talnemex.ad

/** What the ad player shows for the current content. */
sealed class AdState {
    /**
     * True while the content may play: no ad is shown for it (the ads are over, there are none or
     * they are off).
     */
    abstract val isEnabled: Boolean

    /** Nothing is known yet about the ads of the content. */
    data class Idle(override val isEnabled: Boolean = false) : AdState()

    /** No ad is shown; [contentPlaybackAllowed] is false while no content is set. */
    data class NoAd(val contentPlaybackAllowed: Boolean = false) : AdState() {
        override val isEnabled: Boolean get() = contentPlaybackAllowed
    }

    /** An ad sequence plays in the ad web player with [params]; the content waits. */
    data class Ads(
        val playerSource: String,
        val params: AdWebPlayerParams,
        val visible: Boolean,
        val isLoading: Boolean,
        val isError: Boolean,
        val onAdSequenceStarted: () -> Unit,
        val onAdSequenceCompleted: () -> Unit,
        val onAdChunkStarted: () -> Unit,
        val onAdChunkCompleted: () -> Unit
    ) : AdState() {
        override val isEnabled: Boolean get() = false
    }
}

/** What the ad web player is started with. */
data class AdWebPlayerParams(
    val url: String,
    val preRollCount: Int,
    val loadingTimeoutSec: Long,
    val playerOptions: Map<String, String>,
    val countdown: Boolean,
    val noVpaidDevice: Boolean = false
)

/** The ad web player's page ("player source"), on the ad host that the ad_player_url setting names; blank shows no ads. */
object AdPreferences {
    val playerSource = com.talnemex.tools.preferences.StringPreference(
        "ad_player_source", com.talnemex.app.TvApplication.getInstance().getString(com.talnemex.leanback.R.string.ad_player_url)
    )
}

/** A link the ad web player asks to open, in the browser when [openExternal]. */
data class AdUrl(val url: String?, val openExternal: Boolean?)
