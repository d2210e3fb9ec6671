package com.talnemex.v3.contract

import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.view.ConnectionView
import com.talnemex.v3.view.LoadingIndicatorView

/** The account's profiles, to edit one or create another. */
object ProfilesList {
    interface View {
        val connectionView: ConnectionView

        val loadingIndicatorView: LoadingIndicatorView

        fun showUsers(profiles: List<ProfileItem>)
    }

    interface Presenter
}
