/*
 * Shows the first step of FAQ browsing on a guided screen. A progress row sits under the FAQ title
 * until the presenter delivers platforms through showPlatforms. Each platform then gets one row
 * that carries the platform as its item extra. Clicking such a row starts the sections activity
 * with the platform's id under the "item" extra.
 */
package com.talnemex.leanback.views

import android.content.Intent
import androidx.leanback.widget.GuidedAction
import com.talnemex.leanback.R
import com.talnemex.leanback.activity.FaqSectionsByPlatformActivity
import com.talnemex.leanback.contracts.FaqPlatformsViewContract
import com.talnemex.leanback.utils.guided.GuidanceData
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.v3.items.FaqPlatform
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.presenter.FaqPlatformsPresenter

/** The FAQ's first step: one row per platform; a click opens that platform's sections. */
class FaqPlatformsView(screen: GuidedScreen, private val router: Router) :
        GuidedMvpView<FaqPlatformsPresenter>(screen), FaqPlatformsViewContract {

    init {
        screen.setGuidance(GuidanceData(resources.getString(R.string.faq)))
        screen.setActions(listOf(createProgressAction()))
    }

    override fun showPlatforms(platforms: List<FaqPlatform>) {
        screen.setActions(platforms.map { createItemAction(it, resources.getString(it.titleRes)) })
    }

    override fun onActionClick(action: GuidedAction) {
        // Rows without a FaqPlatform extra, such as the progress row, fall back to the base click
        // handling.
        val platform = action.getItemExtra() as? FaqPlatform ?: return super.onActionClick(action)
        context.startActivity(Intent(context, FaqSectionsByPlatformActivity::class.java).putExtra("item", platform.id))
    }
}
