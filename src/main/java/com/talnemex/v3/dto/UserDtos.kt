package com.talnemex.v3.dto

class UserAvailabilityDto(val available: Boolean = false) {
    val isAvailable get() = available
}

class UserConfirmationStatusDto(val confirmed: Boolean = false)

class PasswordResetWithoutConfirmationStatusDto(val allowed: Boolean = false)

/** GET/PATCH /v1/account read for its security part. */
class SecuritySettingsDto(val parentalControl: Boolean = false, val securityPinEnabled: Boolean = false,
                          val securityOptionIds: List<String>? = null)

/** A favourite: the resource it points at. */
class FavoriteDto(val id: String = "", val resourceType: String? = null, val resourceId: String? = null,
                  val createdAt: String? = null, val resource: TypedItemDto? = null)

/** Watch progress of an episode or movie. */
class WatchProgressDto(val resourceId: String = "", val resourceType: String? = null,
                       val progress: Int = 0, val duration: Int = 0, val updatedAt: String? = null)

/** A content object of any type, told by "type". */
class TypedItemDto(val id: String = "", val type: String? = null, val name: String? = null)
