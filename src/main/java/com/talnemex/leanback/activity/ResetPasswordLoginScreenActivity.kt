/*
 * Builds the reset-password login screen, whose view is configured with the sign-in settings from
 * the current app config.
 */
package com.talnemex.leanback.activity

import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.views.ResetPasswordLoginScreenView
import com.talnemex.utils.AppServices
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ResetPasswordLoginScreenPresenter

class ResetPasswordLoginScreenActivity : GuidedScreenActivity2<ResetPasswordLoginScreenPresenter, ResetPasswordLoginScreenView>() {

    override fun createView(screen: GuidedScreen): ResetPasswordLoginScreenView =
            ResetPasswordLoginScreenView(screen, RouterImpl(this), AppServices.ConfigStore.getConfig().getSignInSettings())

    /**
     * A missing bundle or key yields an empty string instead of throwing.
     */
    override fun createPresenter(): ResetPasswordLoginScreenPresenter =
            ResetPasswordLoginScreenPresenter(intent.extras?.getString("phone_or_email") ?: "")
}
