/*
 * Lets the user choose a profile to attach a switch code to. On each attach it loads the profile
 * list once and shows it. Choosing a profile sends an update whose old value is that profile and
 * whose new value is a copy carrying the code. The view then closes on success or shows a binding
 * error.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.ProfileSwitchCodeBindingPage
import com.talnemex.v3.interactors.profile.GetProfilesListInteractor
import com.talnemex.v3.interactors.profile.UpdateProfileInteractor
import com.talnemex.v3.interactors.profile.params.ProfileUpdateParams
import com.talnemex.v3.items.ProfileItem

class ProfileSwitchCodeBindingPagePresenter(private val code: String) : MvpPresenter<ProfileSwitchCodeBindingPage.View>(), ProfileSwitchCodeBindingPage.Presenter {
    private val getProfiles = GetProfilesListInteractor()
    private val bindProfile = UpdateProfileInteractor()

    override fun bindProfile(profile: ProfileItem) {
        // The old and new profiles in the update params differ only in switchCode.
        runWhileViewAttached(
                bindProfile.toTask(
                        params = ProfileUpdateParams(
                                profile,
                                profile.copy(switchCode = code)
                        ),
                        onError = { view?.showBindingError() },
                        onSuccess = { view?.close() }
                )
        )
    }

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(
                getProfiles.toTask(
                        onSuccess = {
                            view?.showProfiles(it)
                        }
                )
        )
    }
}
