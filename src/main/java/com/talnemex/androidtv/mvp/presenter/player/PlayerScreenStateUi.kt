/*
 * Folds the presenter's separate states (player, ads, availability, content, seek target, error
 * message) into one value the player screen renders. createState picks the blocking dialog first
 * and then derives loading from it, so a screen with a dialog never shows its spinner. The other
 * fields are copied from the active player's status or from the content's details, and fall back
 * to null, false or an empty list when those are missing.
 */
package com.talnemex.androidtv.mvp.presenter.player

import com.talnemex.ad.AdState
import com.talnemex.androidtv.mvp.contracts.BlockingUiState
import com.talnemex.androidtv.mvp.contracts.PlayerScreen.ControlsMode
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlayerScaleWithSwitch
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.leanback.R
import com.talnemex.v3.items.Availability
import com.talnemex.v3.items.WithContentIdentity
import tv.app.core.content.PlayerContent

/** What the player screen shows, built from the presenter's states. */
data class PlayerScreenStateUi(
    val title: String?,
    val contentId: String?,
    val loading: Boolean,
    val blockingState: BlockingUiState?,
    val controlsMode: ControlsMode,
    /** The position shown: the seek target while seeking, else the player's. */
    val playback: PlaybackState?,
    val isPlaying: Boolean,
    val scaleType: PlayerScaleWithSwitch?,
    val adState: AdState,
    val relatedContent: List<WithContentIdentity>,
    val availability: Availability,
    /** The player's own state: its tracks and whether the connection keeps up. */
    val playerState: PlayerState = PlayerState.Idle()
) {
    companion object {
        fun createState(
            playerState: PlayerState,
            adState: AdState,
            availability: Availability,
            content: PlayerContent?,
            controlsMode: ControlsMode,
            seekState: PlaybackState?,
            errorMessageRes: Int?
        ): PlayerScreenStateUi {
            val active = playerState as? PlayerState.Active
            // The first matching case wins: an explicit error message comes before a purchase
            // wall, which comes before a player error. For example, an error message together with
            // NotAvailable availability yields ErrorState.
            val blocking = when {
                errorMessageRes != null -> BlockingUiState.ErrorState(errorMessageRes)
                availability is Availability.NotAvailable.Purchasable -> BlockingUiState.PurchaseRequiredState(availability)
                availability is Availability.NotAvailable -> BlockingUiState.PurchaseRequiredState(availability)
                // An idle player blocks only when it stopped because of an error; a plain idle
                // player falls through to null.
                playerState is PlayerState.Idle && playerState.causedByError -> BlockingUiState.ErrorState(R.string.failed_to_play_media)
                else -> null
            }
            // Loading shows only when there is no dialog and no ads. For example, an idle player
            // with available content counts as loading, while an idle player whose content is not
            // available does not; a buffering active player also counts.
            val loading = blocking == null && adState !is AdState.Ads && (
                content == null || playerState is PlayerState.Loading ||
                    (playerState is PlayerState.Idle && availability !is Availability.NotAvailable) ||
                    active?.status?.playback is PlaybackState.Buffering
                )
            // The title prefers the display name over the name, and playback prefers the seek
            // target while seeking. isPlaying is false unless the player is active and reports
            // that it is playing.
            return PlayerScreenStateUi(
                title = content?.details?.displayName ?: content?.details?.name,
                contentId = content?.details?.id,
                loading = loading,
                blockingState = blocking,
                controlsMode = controlsMode,
                playback = seekState ?: active?.status?.playback,
                isPlaying = active?.status?.isPlaying == true,
                scaleType = active?.status?.scaleType,
                adState = adState,
                relatedContent = content?.details?.relatedContent.orEmpty(),
                availability = availability,
                playerState = playerState
            )
        }
    }
}
