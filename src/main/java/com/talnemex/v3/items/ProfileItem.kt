package com.talnemex.v3.items

import com.talnemex.data.ProfileData
import java.io.Serializable

/** An avatar a profile may take. */
data class ProfileAvatar(val id: String, val image: String?) : Serializable

/**
 * A profile of the account. [isNew] marks the "add profile" card and a profile not yet created;
 * [isSetAsKid] is the kids flag as edited, [isKid] as the server has it.
 */
data class ProfileItem(
    val id: String,
    val name: String?,
    val avatar: ProfileAvatar? = null,
    val icon: String? = null,
    val selected: Boolean = false,
    val isCurrent: Boolean = false,
    val isKid: Boolean = false,
    val isSetAsKid: Boolean = isKid,
    val isAccountCreator: Boolean = false,
    val isNew: Boolean = false,
    val switchCode: String? = null,
    val locale: String? = null,
    val trackingId: String? = null,
    val isAdsAllowed: Boolean? = null,
    val gender: Gender? = null,
    val birthDate: java.util.Date? = null,
    val ageRestriction: AgeRestriction? = null,
    val phone: String? = null
) : Serializable {
    /** The phone as the platform formats it for the device's country. */
    val phoneFormatted: String? get() = phone?.let { android.telephony.PhoneNumberUtils.formatNumber(it, java.util.Locale.getDefault().country) ?: it }

    /** A kids profile, as the server has it: the menu gives it no profile management. */
    val isRestrictedAsKid: Boolean get() = isKid


    constructor(data: ProfileData) : this(
        id = data.id,
        name = data.name,
        avatar = data.avatarId?.let { ProfileAvatar(it, null) },
        isKid = data.kids,
        isAccountCreator = data.master,
        switchCode = data.metadata?.profileSwitchCode?.takeIf { it.isNotEmpty() },
        locale = data.locale,
        trackingId = data.trackingId,
        gender = Gender.fromCode(data.gender),
        birthDate = com.talnemex.utils.DateFormatHelper.parseDateString(data.birthdate),
        ageRestriction = AgeRestriction.fromCode(data.allowedContent)
    )

    companion object {
        private const val NEW_PROFILE_ID = ""

        @JvmStatic
        fun fromData(data: ProfileData) = ProfileItem(data)

        /** A profile not yet created, edited from blank. */
        @JvmStatic
        fun empty() = ProfileItem(id = NEW_PROFILE_ID, name = null, isNew = true)

        /** The card that opens the editor for a new profile. */
        @JvmStatic
        fun createAddProfileItem() = empty()
    }
}
