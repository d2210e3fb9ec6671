/*
 * Posts playback analytics for one stream on a timer while the content plays. The secondary
 * constructor builds one PlayerEvent that stays fixed for the service's life. The player's event
 * callbacks are delegated to MediaPlayerStateListener, and its stateSubject drives the heartbeat:
 * PLAYING starts it and any other state stops it. On each beat, send serialises a copy of the
 * event with timeSpent filled in and posts it as JSON through a shared OkHttpClient. A failed post
 * is only logged.
 */
package com.talnemex.player.analytics.v2

import android.app.Application
import com.google.gson.Gson
import com.talnemex.libmediaplayercommon.base.player.PlayerAnalyticsDeviceType
import com.talnemex.player.analytics.v2.data.PlayerEvent
import com.talnemex.player.analytics.v2.data.TimeSpent
import com.talnemex.player.analytics.v2.internal.MediaPlayerStateListener
import com.talnemex.player.analytics.v2.internal.RxHeartbeat
import com.talnemex.tv.states.IMediaPlayerEventsListener
import com.talnemex.utils.DeviceIdUtils
import com.talnemex.utils.LogTv
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The player analytics of a stream: added to the player as its events listener, it posts a [PlayerEvent] to the
 * stream's analytics address every interval while the content plays, naming the user, device and content.
 */
class PlayerAnalyticsService private constructor(
        private val playerAnalyticsUrl: String,
        private val event: PlayerEvent,
        intervalSec: Int,
        private val state: MediaPlayerStateListener
) : IMediaPlayerEventsListener by state {

    /**
     * Builds the event from the app, user, device and content. appSessionId is shared by every
     * service in the process, watchSessionId comes from the caller and telephony stays null.
     */
    constructor(
            application: Application,
            playerAnalyticsUrl: String,
            projectId: String?,
            intervalSec: Int,
            userTypeForRegistered: String?,
            userId: String?,
            deviceType: PlayerAnalyticsDeviceType,
            watchSession: String?,
            resourceUid: String?,
            resourceType: String?,
            clientVersion: String
    ) : this(playerAnalyticsUrl, PlayerEvent(
            appId = projectId,
            appVersion = clientVersion,
            userType = userTypeForRegistered,
            userId = userId,
            deviceId = DeviceIdUtils.getDeviceId(application),
            deviceOs = "android",
            deviceType = deviceType.value,
            contentId = resourceUid,
            contentType = resourceType,
            appSessionId = APP_SESSION_ID,
            watchSessionId = watchSession,
            telephony = null
    ), intervalSec, MediaPlayerStateListener())

    private val heartbeat = RxHeartbeat(period = intervalSec.toLong(), minimalPeriod = MIN_INTERVAL_SEC,
            units = TimeUnit.SECONDS, onBeat = { send(it) })
    /**
     * Applies the same 10 s floor used by the heartbeat to the reported time: intervalSec 5 gives
     * 10 and 30 stays 30. With 30, beat 3 reports 90 s.
     */
    private val periodSec = maxOf(intervalSec.toLong(), MIN_INTERVAL_SEC)

    /**
     * Subscribes at construction, so every state change takes effect. A pause or stop ends the
     * posts until the state is PLAYING again.
     */
    init {
        state.stateSubject.subscribe {
            if (it == MediaPlayerStateListener.PlayerState.PLAYING) heartbeat.start() else heartbeat.stop()
        }
    }

    private fun send(beat: Int) {
        // Copies the shared event so it stays unchanged; only timeSpent differs between beats.
        val body = Gson().toJson(event.copy(timeSpent = TimeSpent(beat * periodSec)))
        try {
            // execute() blocks the calling thread until the response arrives. close() releases the
            // connection because the body is never read.
            client.newCall(Request.Builder().url(playerAnalyticsUrl)
                    .post(RequestBody.create(MediaType.parse("application/json"), body)).build())
                    .execute().close()
        } catch (e: Exception) {
            // Any failure, including a malformed URL, is caught and logged, so that beat's data is
            // dropped.
            LogTv.e(this, e)
        }
    }

    companion object {
        private const val MIN_INTERVAL_SEC = 10L
        /**
         * Created once when the class loads, so every service in the process reports the same app
         * session.
         */
        private val APP_SESSION_ID = UUID.randomUUID().toString()
        /**
         * One client is shared by all instances and is created on the first send.
         */
        private val client by lazy { OkHttpClient() }
    }
}
