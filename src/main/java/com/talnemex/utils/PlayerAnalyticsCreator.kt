/*
 * Builds the player event listeners that report playback analytics for a stream, using the
 * analytics settings carried by the stream item.
 */
package com.talnemex.utils

import com.talnemex.api.util.Device
import com.talnemex.app.TvApplication
import com.talnemex.libmediaplayercommon.base.player.PlayerAnalyticsManager
import com.talnemex.tv.states.IMediaPlayerEventsListener
import com.talnemex.player.analytics.v2.PlayerAnalyticsService
import com.talnemex.libmediaplayercommon.base.player.PlayerAnalyticsDeviceType
import com.talnemex.v3.items.StreamItem
import com.talnemex.v3.utils.DeviceType

object PlayerAnalyticsCreator {

    @JvmStatic
    fun createPlayerEventsListener(stream: StreamItem): List<IMediaPlayerEventsListener> {
        // A stream without analytics settings gets no listeners.
        val analytics = stream.analytics ?: return emptyList()
        // One-to-one mapping; the when has no else, so each DeviceType needs a branch here.
        val deviceType = when (RosingDeviceTypeCalculator.deviceType) {
            DeviceType.MOBILE -> PlayerAnalyticsDeviceType.MOBILE
            DeviceType.TABLET -> PlayerAnalyticsDeviceType.TABLET
            DeviceType.STB -> PlayerAnalyticsDeviceType.STB
            DeviceType.SMARTTV -> PlayerAnalyticsDeviceType.SMARTTV
            DeviceType.OTHER -> PlayerAnalyticsDeviceType.OTHER
        }
        // The service is always constructed, while a null from createListener is dropped, so a
        // stream with analytics gets one or two listeners. Both share the analytics user type,
        // user id, resource type and resource uid.
        return listOfNotNull(
            PlayerAnalyticsService(
                application = TvApplication.getInstance(),
                playerAnalyticsUrl = analytics.url,
                projectId = analytics.applicationId,
                intervalSec = analytics.intervalSec,
                userTypeForRegistered = analytics.userType,
                userId = analytics.userId,
                deviceType = deviceType,
                watchSession = analytics.watchSessionId,
                resourceUid = analytics.resourceUid,
                resourceType = analytics.resourceType,
                clientVersion = Device.getClientVersion(TvApplication.getInstance())
            ),
            PlayerAnalyticsManager.createListener(
                analytics.userType,
                analytics.userId,
                analytics.resourceType,
                analytics.resourceUid
            )
        )
    }
}
