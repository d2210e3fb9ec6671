/*
 * Models a Cast framework session for an STB route: start, end and resume report their result to
 * the framework at once, with no remote connection. Playback goes through play, which maps a
 * content item to an autoplay deeplink. The deeplink is passed to sendToSTB, which only logs it
 * and shows it in a long toast.
 */
package com.talnemex.smartphone.features.mediaroute

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.google.android.gms.cast.framework.Session
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.R
import com.talnemex.utils.LogTv
import com.talnemex.v3.items.PlayableContent

class StbSession(
        applicationContext: Context,
        category: String,
        sessionId: String?
) : Session(applicationContext, category, sessionId) {
    val name = TvApplication.getInstance().getString(R.string.stb)

    override fun start(routeInfoExtra: Bundle?) {
        notifySessionStarted(SESSION_ID)
    }

    override fun end(stopCasting: Boolean) {
        LogTv.i(this, "StbSession, end", stopCasting)
        notifySessionEnded(0)
    }

    override fun resume(routeInfoExtra: Bundle?) {
        notifySessionResumed(false)
    }

    /**
     * Returns true only for channel, movie and episode items, after sending their link, and false
     * for any other type without sending anything. For a channel with id 42 the link is
     * "<deeplink_scheme>://channels/42?autoplay=true".
     */
    fun play(content: PlayableContent): Boolean {
        val deeplinkScheme = TvApplication.getInstance().getString(R.string.deeplink_scheme)
        return when (content.type) {
            PlayableContent.Type.CHANNEL -> { sendToSTB("$deeplinkScheme://channels/${content.id}?autoplay=true"); true }
            PlayableContent.Type.MOVIE -> { sendToSTB("$deeplinkScheme://movies/${content.id}?autoplay=true"); true }
            PlayableContent.Type.EPISODE -> { sendToSTB("$deeplinkScheme://series/${content.id}?autoplay=true"); true }
            else -> false
        }
    }

    companion object {
        private var SESSION_ID = "stb_session.id"

        /**
         * The companion object holds this, so callers can send a deeplink without a session
         * instance.
         */
        fun sendToSTB(deeplink: String) {
            LogTv.i(StbSession::class.java, "sendToSTB:", deeplink)
            Toast.makeText(TvApplication.getInstance(), "Sent to STB\n" + deeplink, Toast.LENGTH_LONG).show()
        }
    }
}
