/*
 * Sends only the fields that differ between the original and changed profile. New profiles go to
 * createProfile, others to updateProfile by id. If the profile is the current one, the server's
 * reply is written to ProfileCache.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.ApiUser
import com.talnemex.api.util.ApiQuery
import com.talnemex.cache.ProfileCache
import com.talnemex.utils.DateFormatHelper
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.interactors.profile.params.ProfileUpdateParams
import com.talnemex.v3.items.ProfileItem
import rx.Single

class UpdateProfileInteractor : SingleInteractor<ProfileItem, ProfileUpdateParams> {
    override fun interact(params: ProfileUpdateParams): Single<ProfileItem> {
        val parameters = ApiQuery()
        val original = params.original
        val changed = params.changed

        // A new profile always sends a name, blank if the changed name is null.
        if (original.isNew || original.name != changed.name) {
            parameters.put("name", changed.name ?: "")
        }

        // Gender, birth date and age restriction are sent only when changed to a non-null value,
        // so clearing one of them sends nothing.
        if (original.gender != changed.gender && changed.gender != null) {
            parameters.put("gender", changed.gender.code)
        }

        if (original.birthDate != changed.birthDate && changed.birthDate != null) {
            parameters.put("birthdate", DateFormatHelper.formatDateString(changed.birthDate))
        }

        if (original.ageRestriction != changed.ageRestriction && changed.ageRestriction != null) {
            parameters.put("allowed_content", changed.ageRestriction.code)
        }

        // The kids flag is never sent for the account creator's profile.
        if (!original.isAccountCreator) {
            if (original.isNew || original.isSetAsKid != changed.isSetAsKid) {
                parameters.put("kids", changed.isSetAsKid.toString())
            }
        }

        // A switch code removed from an existing profile is sent as an empty string, while a new
        // profile sends one only when it is set.
        if (original.switchCode != changed.switchCode || (changed.isNew && changed.switchCode != null)) {
            parameters.put("metadata[profile_switch_code]", changed.switchCode ?: "")
        }

        // Changing to no avatar sends nothing, because the put runs only for a non-null avatar.
        if (original.avatar?.id != changed.avatar?.id || original.isNew) {
            changed.avatar?.let { avatar ->
                parameters.put("avatar_id", avatar.id)
            }
        }

        val api = ApiUser()
        val observable = if (original.isNew) {
            api.createProfile(parameters).toSingle()
        } else {
            api.updateProfile(original.id, parameters).toSingle()
        }

        return observable
            .map { ProfileItem(it.data) }
            .doOnSuccess {
                if (params.isCurrentProfile) {
                    ProfileCache.updateProfileInfo(it)
                }
            }
    }
}
