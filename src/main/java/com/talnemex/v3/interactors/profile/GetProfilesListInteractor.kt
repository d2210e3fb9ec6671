/*
 * Builds the profile list, marking the cached current profile and giving each profile an icon name
 * from its position. The server list and the cached current profile are fetched together, and the
 * result is emitted when both arrive.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.ApiUser
import com.talnemex.api.TokenAuthenticator
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.utils.Util
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ProfileItem
import rx.Single

class GetProfilesListInteractor : SingleInteractor<List<ProfileItem>, NoParams> {

    override fun interact(params: NoParams): Single<List<ProfileItem>> {
        // An unauthorized user gets an empty list without a network request.
        if (!TokenAuthenticator.getInstance().isUserAuthorized) {
            return Single.just(emptyList())
        }

        val currentProfileSingle = ProfileCache.getCurrentProfile()
        return Single.zip(ApiUser().profiles.toSingle().map { it.data },
                currentProfileSingle,
                { profiles, currentProfile ->
                    profiles.map { profile ->
                        val selected = currentProfile != null && currentProfile.id == profile.id
                        val index = profiles.indexOf(profile).let {
                            if (Util.isRTL(TvApplication.getInstance().resources.configuration.locale)) {
                                // Right-to-left locales reverse the numbering. With 2 profiles,
                                // min(3, 2) = 2, so index 0 becomes 1 (icon f2) and index 1
                                // becomes 0 (icon f1). With 4 profiles, index 3 becomes -1 (icon
                                // f0).
                                Math.min(MAX_PROFILES_COUNT, profiles.size) - it - 1
                            } else {
                                it
                            }
                        }

                        ProfileItem.fromData(profile).copy(
                                icon = "f${index + 1}"
                        ).copy(
                                selected = selected,
                                isCurrent = selected
                        )
                    }
                })
    }

    companion object {
        private const val MAX_PROFILES_COUNT = 3
    }
}
