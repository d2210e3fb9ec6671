package tv.app.player

import com.talnemex.tv.player.AndroidMediaPlayer
import com.talnemex.tv.player.IMediaPlayer

/** Creates the player the screens play with: the platform media player. */
object DefaultPlayerFactory {
    @JvmStatic
    fun create(): IMediaPlayer = AndroidMediaPlayer()
}
