/*
 * The constructor creates and activates the session, and its callback turns transport controls
 * into calls on the given player. The owner pushes metadata, extras and the queue into it, links a
 * notification's MediaStyle to its token, and calls release when done. A play-from-URI request
 * becomes a HudPlayableContent and a StreamSource, which are handed to switchToContent.
 */
package com.talnemex.libhud

import android.app.Notification
import android.graphics.Bitmap
import android.media.session.MediaSession
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.talnemex.baselib.app.ApplicationBase
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.tv.player.TalneMexMediaPlayer

/**
 * The floating player's media session: media buttons and the notification's controls play, pause and seek its
 * player; a queue item chosen from outside switches to that content.
 */
class MediaSessionWrapper(
        private val player: TalneMexMediaPlayer,
        private val switchToContent: (HudPlayableContent, StreamSource) -> Unit
) {
    val mediaSession = MediaSessionCompat(ApplicationBase.getInstance(), "HudPlayer").apply {
        setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() = player.start()
            override fun onPause() = player.pause()
            // pos is in milliseconds and is narrowed to the Int the player takes.
            override fun onSeekTo(pos: Long) = player.seekToAsync(pos.toInt())
            override fun onPlayFromUri(uri: android.net.Uri, extras: Bundle?) {
                // Without extras the content is not VOD and the stream has no id. EXTRA_IS_VOD and
                // EXTRA_ID are the keys a caller must set.
                switchToContent(HudPlayableContent(extras?.getBoolean(EXTRA_IS_VOD) ?: false, extras),
                        StreamSource(uri.toString(), 0, null, extras?.getString(EXTRA_ID)))
            }
        })
        // Only play/pause and seek are advertised to controllers.
        setPlaybackState(PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_SEEK_TO)
                .build())
        // The session is active from creation, so media buttons reach it at once.
        isActive = true
    }

    fun updateMetadata(id: String?, title: String?, description: String?, art: Bitmap?, durationMs: Long,
                       artist: String?, trackNumber: Long, trackCount: Long) {
        // Each call replaces all the metadata; null values are put as they are.
        mediaSession.setMetadata(MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, description)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, art)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackNumber)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, trackCount)
                .build())
    }

    fun setExtras(extras: Bundle) = mediaSession.setExtras(extras)

    fun setQueue(queue: List<MediaSessionCompat.QueueItem>) = mediaSession.setQueue(queue)

    fun setMediaStyle(style: Notification.MediaStyle) {
        // The support token wraps the platform MediaSession.Token, which Notification.MediaStyle
        // needs.
        style.setMediaSession(mediaSession.sessionToken.token as MediaSession.Token)
    }

    fun release() = mediaSession.release()

    companion object {
        // These are the extras keys read in onPlayFromUri.
        const val EXTRA_ID = "id"
        const val EXTRA_IS_VOD = "is_vod"
    }
}
