package com.talnemex.data.meta

/** Answer of /oauth/token. */
class AccessTokenResponse(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val tokenType: String? = null,
    val expiresIn: Long = 0,
    val userId: String? = null
)

/** Answer of POST /v1/devices.json: the id under which the server knows this device. */
class DeviceToken(val id: String? = null, val token: String? = null)
