package com.talnemex.v3.contract

import com.talnemex.v3.items.ProfileItem

/** Choosing the profile a profile switch code is bound to. */
object ProfileSwitchCodeBindingPage {
    interface View {
        fun showProfiles(profiles: List<ProfileItem>)

        fun showBindingError()

        fun close()
    }

    interface Presenter {
        fun bindProfile(profile: ProfileItem)
    }
}
