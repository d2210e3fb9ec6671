package com.talnemex.androidtv.mvp.contracts

import com.talnemex.eventbasedplayer.state.Bandwidth
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.SeekInfo
import com.talnemex.eventbasedplayer.state.VideoSize
import com.talnemex.tv.player.PlayerSurface
import com.talnemex.v3.items.Availability
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.PlayerHolder

/** What the player screen's view and its holders ask of the player presenter. */
interface ContentPresenter {
    fun play(restart: Boolean)
    fun restartPlayback()
    fun retryPlayback()
    fun close()
    fun changeContent(identity: ContentIdentity)
    fun onContentSelected(selectedContent: ContentIdentity)
    fun openContentDetails(router: Router)
    fun onPurchaseClick(router: Router)

    /** What the blocking dialog's "try again" does. */
    fun retry() = retryPlayback()

    /** What the blocking dialog's "buy" does, with the router of its transition views. */
    fun purchase(router: Router) = onPurchaseClick(router)

    fun attachSurface(holder: PlayerHolder, surface: PlayerSurface)
    fun onHolderDetached()
    fun setVideoSize(size: VideoSize)
    fun applyScaleType()

    fun selectBandwidth(bandwidth: Bandwidth)
    fun selectAudioLanguage(language: PlayerLanguage)
    fun showBandwidthSelection()
    fun showAudioLanguageSelection()
    fun showSubtitleSelection()
    fun showPlaybackControls()
    fun setVolumeVisible(visible: Boolean)
    fun setRelatedRange(firstVisiblePosition: Int, lastVisiblePosition: Int)

    fun onPlayPause()
    fun seek(seekInfo: SeekInfo)
    fun canSeekForward(): Boolean
    fun canSeekBackward(): Boolean
    fun fastForward()
    fun rewindBackward()
    fun pauseRewind()
    fun resumeRewind()
    fun resetSeek()
    fun onVolumeUp()
    fun onVolumeDown()
}

/** What keeps the player from playing, shown over it as a dialog. */
sealed class BlockingUiState {
    data class ErrorState(val messageId: Int) : BlockingUiState()

    data class PurchaseRequiredState(val availability: Availability) : BlockingUiState()
}
