/*
 * Emits the profile list once at once and again after each user change. switchMap drops a load
 * that is still running when a newer change arrives.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.ProfileItem

class ObserveProfilesListInteractor : ObservableInteractor<List<ProfileItem>, NoParams> {
    private val getProfilesList = GetProfilesListInteractor()
    override fun interact(params: NoParams) = AuthStatus.observeUserChanges()
            .map { Unit }
            .startWith(Unit)
            .switchMap { getProfilesList.interact(params).toObservable() }
}
