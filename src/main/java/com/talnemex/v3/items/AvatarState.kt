package com.talnemex.v3.items

/**
 * What an avatar view shows: the [image] if there is one, else the first letter of [name].
 * [isDefault] marks the profile in use.
 */
data class AvatarState(
    val image: String?,
    val isDefault: Boolean = false,
    val isKid: Boolean = false,
    val name: String? = null
) {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(image: String?, isDefault: Boolean = false, isKid: Boolean = false, name: String? = null) =
            AvatarState(image, isDefault, isKid, name)
    }
}
