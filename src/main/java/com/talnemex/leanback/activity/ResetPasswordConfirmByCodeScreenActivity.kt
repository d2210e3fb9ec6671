/*
 * Builds the view and presenter for the confirm-by-code step of password reset from two intent
 * extras, both read on first use. The view gets a router bound to this activity plus both extras,
 * while the presenter gets only the phone-or-email string.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.views.ResetPasswordConfirmByCodeScreenView
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ResetPasswordConfirmByCodeScreenPresenter

class ResetPasswordConfirmByCodeScreenActivity : GuidedScreenActivity2<ResetPasswordConfirmByCodeScreenPresenter, ResetPasswordConfirmByCodeScreenView>() {
    /**
     * Read from the intent only when first accessed, and then cached; a missing extras bundle or
     * key throws NullPointerException at the !!.
     */
    private val phoneOrEmail: String by lazy { intent.extras?.getString("phone_or_email")!! }
    /**
     * A missing value throws at the !!, and a serializable of any other type throws
     * ClassCastException at the cast.
     */
    private val usernameType: UserAvailabilityItem.Type by lazy { intent.extras?.getSerializable("username_type")!! as UserAvailabilityItem.Type }

    override fun createView(screen: GuidedScreen): ResetPasswordConfirmByCodeScreenView =
            ResetPasswordConfirmByCodeScreenView(screen, RouterImpl(this), phoneOrEmail, usernameType)

    override fun createPresenter(): ResetPasswordConfirmByCodeScreenPresenter =
            ResetPasswordConfirmByCodeScreenPresenter(phoneOrEmail)
}
