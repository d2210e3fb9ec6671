package com.talnemex.androidtv.screens.about

import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedDialogHelper
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.app.TvApplication
import com.talnemex.features.about.AboutInfo
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.navigation.Router

class AboutScreenView(
    val router: Router,
    private val holder: GuidedScreenHolder,
    private val dialogHelper: GuidedDialogHelper
) : MvpView<AboutScreenPresenter>() {
    override val resources get() = TvApplication.getInstance().resources

    /**
     * Built once per view and reused on every showAboutInfo call. The presenter is read at click
     * time, so a click does nothing while the view is unbound.
     */
    private val privacyPolicyAction: GuidedAction.Simple = GuidedAction.Simple(
        title = resources.getString(R.string.privacy_policy),
        onClick = { presenter?.goToPrivacyPolicy() }
    )

    private val userAgreementAction: GuidedAction.Simple = GuidedAction.Simple(
        title = resources.getString(R.string.user_agreement),
        onClick = { presenter?.goToUserAgreement() }
    )

    fun showAboutInfo(info: AboutInfo) {
        // Version and build go on separate lines, joined by the platform line separator, or "\n"
        // when that property is unset.
        holder.setContent(
            title = info.title,
            description = listOf(
                resources.getString(R.string.version_only, info.version),
                resources.getString(R.string.build_only, info.build)
            ).joinToString(System.getProperty("line.separator") ?: "\n")
        )
        // List order is display order: user agreement, then privacy policy, then the label.
        holder.setActions(
            listOf(
                userAgreementAction,
                privacyPolicyAction,
                GuidedAction.Label(info.label)
            )
        )
    }

    fun showNoInternetConnectionDialog() {
        val title = resources.getString(R.string.no_internet_connection)
        val text = resources.getString(R.string.check_your_internet_connection)

        dialogHelper.showDialog(
            title,
            message = text,
            actions = listOf(
                GuidedAction.Simple(
                    title = resources.getString(R.string.ok),
                    onClick = {}
                )
            )
        )
    }
}
