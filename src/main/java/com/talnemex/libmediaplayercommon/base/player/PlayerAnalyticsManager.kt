package com.talnemex.libmediaplayercommon.base.player

import com.talnemex.app.Analytics
import com.talnemex.tv.states.AbstractMediaPlayerEventsListener
import com.talnemex.tv.states.IMediaPlayerEventsListener

/** The app's analytics of a player: the start and end of playing a content, named by its type and id. */
object PlayerAnalyticsManager {
    @JvmStatic
    fun createListener(userType: String?, userId: String?, resourceType: String?, resourceUid: String?): IMediaPlayerEventsListener =
            object : AbstractMediaPlayerEventsListener() {
                private val label = "$resourceType:$resourceUid"

                override fun onStart() = Analytics.sendAction("Player", "Play", label, 0L)

                override fun onStop() = Analytics.sendAction("Player", "Stop", label, 0L)
            }
}
