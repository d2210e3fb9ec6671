/*
 * Holds one player analytics event, serialized with Gson. Annotated properties go out under
 * snake_case keys such as resource_uid for contentId, and bandwidth, position and telephony keep
 * their own names.
 */
package com.talnemex.player.analytics.v2.data

import com.google.gson.annotations.SerializedName

/**
 * The nullable parameters with no default (appId, userType, contentId, contentType and telephony)
 * must still be passed, even as null. appVersion, the device fields and appSessionId cannot be
 * null.
 */
data class PlayerEvent(
    @SerializedName("application_id") val appId: String?,
    @SerializedName("application_version") val appVersion: String,
    @SerializedName("user_type") val userType: String?,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_os") val deviceOs: String,
    @SerializedName("device_type") val deviceType: String,
    @SerializedName("resource_uid") val contentId: String?,
    @SerializedName("resource_type") val contentType: String?,
    @SerializedName("application_session_id") val appSessionId: String,
    @SerializedName("device_player_type") val playerType: String? = null,
    @SerializedName("watch_session_id") val watchSessionId: String? = null,
    @SerializedName("buffered_duration") val bufferedDurationMs: Int? = null,
    val bandwidth: Int? = null,
    @SerializedName("network_type") val networkType: String? = null,
    val position: Position? = null,
    @SerializedName("time_spent") val timeSpent: TimeSpent? = null,
    val telephony: Telephony?
)
