package com.talnemex.utils

import android.app.Activity
import android.content.Intent
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.libmediaplayercommon.base.player.PlayerItem
import com.talnemex.tv.player.IMediaPlayer
import com.talnemex.v3.items.ContentIdentity
import tv.app.player.extras.model.PlayerExtra

/**
 * Background playback of launcher builds: the player screen hands its running player over when
 * the launcher comes to the front, and takes it back when the same content is opened again.
 */
object PlayerUtils {

    /** A playback handed to the background. */
    class BackgroundPlayback(
        val identity: ContentIdentity,
        val item: PlayerItem,
        val playback: PlaybackState?,
        val player: IMediaPlayer?,
        val extras: List<PlayerExtra>,
        val restoreIntent: Intent,
        val poster: String?,
        val muted: Boolean
    )

    private var currentContentId: String? = null
    var backgroundPlayback: BackgroundPlayback? = null
        private set

    /** The content the player screen shows now. */
    @JvmStatic
    fun setCurrentContentId(id: String?) {
        currentContentId = id
    }

    @JvmStatic
    fun getCurrentContentId(): String? = currentContentId

    /** The content playing in the background, if any. */
    @JvmStatic
    fun getPlayingContentId(): String? = backgroundPlayback?.identity?.id

    @JvmStatic
    fun isBackgroundPlaybackActive(): Boolean = backgroundPlayback != null

    @JvmStatic
    fun startBackgroundPlayback(
        identity: ContentIdentity,
        item: PlayerItem,
        playback: PlaybackState?,
        player: IMediaPlayer?,
        extras: List<PlayerExtra>,
        restoreIntent: Intent,
        poster: String?,
        muted: Boolean
    ) {
        stopBackgroundPlayback()
        backgroundPlayback = BackgroundPlayback(identity, item, playback, player, extras, restoreIntent, poster, muted)
    }

    /** Takes back the background player if it plays [contentId]; the background playback ends. */
    @JvmStatic
    fun takePlayer(contentId: String?): IMediaPlayer? {
        val background = backgroundPlayback ?: return null
        if (contentId == null || background.identity.id != contentId) return null
        backgroundPlayback = null
        return background.player
    }

    @JvmStatic
    fun stopBackgroundPlayback() {
        backgroundPlayback?.player?.release()
        backgroundPlayback = null
    }

    /** Brings the launcher (home screen) to the front. */
    @JvmStatic
    fun openLauncher(activity: Activity?) {
        activity ?: return
        activity.startActivity(
            Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
