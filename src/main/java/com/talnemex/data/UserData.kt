package com.talnemex.data

/** GET /v1/users/passwords/codes/validity */
class CodeValidity(val valid: Boolean = false) {
    fun isValid(): Boolean = valid
}

/** GET /v1/users/username_availability (retrofit-1 form) */
class UserAvailability(val available: Boolean = false, val username: String? = null)

/** A profile of the account (GET /v1/user, /v1/account/users). */
class ProfileData(
    val id: String = "",
    val name: String? = null,
    val gender: String? = null,
    val birthdate: String? = null,
    val allowedContent: String? = null,
    val kids: Boolean = false,
    val master: Boolean = false,
    val avatarId: String? = null,
    val locale: String? = null,
    val trackingId: String? = null,
    val metadata: ProfileMetadata? = null
)

/** What the client keeps on a profile (sent as metadata[...]): the remote key bound to it. */
class ProfileMetadata(val profileSwitchCode: String? = null)

/** A device linked to the user (GET /v1/user/devices.json). */
class UserDeviceData(val id: String = "", val device: DeviceInfo = DeviceInfo()) {
    class DeviceInfo(val name: String? = null, val isCurrentDevice: Boolean = false)
}

class MsisdnData(val msisdn: String? = null)

class PinCodeValidityData(val valid: Boolean = false)

/** An avatar a profile may take (GET /v1/avatars.json). */
class AvatarData(val id: String = "", val url: String? = null)
