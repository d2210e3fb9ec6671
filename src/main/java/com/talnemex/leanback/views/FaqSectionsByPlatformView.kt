/*
 * Shows one platform's FAQ sections on a guided screen, starting with a progress row. showSections
 * replaces it with one row per section, and adds the platform's title beside the FAQ title when
 * the platform string parses. The platform string is stored so a section click can start the
 * questions activity with both the "platform" and "section" extras.
 */
package com.talnemex.leanback.views

import android.content.Intent
import androidx.leanback.widget.GuidedAction
import com.talnemex.leanback.R
import com.talnemex.leanback.activity.FaqQuestionsBySectionActivity
import com.talnemex.leanback.contracts.FaqSectionsView
import com.talnemex.leanback.presneters.FaqSectionsByPlatformPresenter
import com.talnemex.leanback.utils.guided.GuidanceData
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.v3.items.FaqPlatform
import com.talnemex.v3.items.FaqSection
import com.talnemex.v3.navigation.Router

/** The FAQ's second step: the sections of one platform; a click opens that section's questions. */
class FaqSectionsByPlatformView(screen: GuidedScreen, private val router: Router) :
        GuidedMvpView<FaqSectionsByPlatformPresenter>(screen), FaqSectionsView {

    /**
     * Stays null until showSections runs; section rows, the only rows that read it, exist only
     * after that call.
     */
    private var platform: String? = null

    init {
        screen.setGuidance(GuidanceData(resources.getString(R.string.faq)))
        screen.setActions(listOf(createProgressAction()))
    }

    override fun showSections(platform: String, sections: List<FaqSection>) {
        this.platform = platform
        // The platform's title heads the step; an unknown platform keeps the FAQ title.
        FaqPlatform.parse(platform)?.let {
            screen.setGuidance(GuidanceData(resources.getString(R.string.faq), resources.getString(it.titleRes)))
        }
        screen.setActions(sections.map { createItemAction(it, resources.getString(it.titleRes)) })
    }

    override fun onActionClick(action: GuidedAction) {
        // The progress row has no FaqSection extra and falls back to the base handling.
        val section = action.getItemExtra() as? FaqSection ?: return super.onActionClick(action)
        // A null platform is put as a null extra; the section is passed by its id, not as the
        // object.
        context.startActivity(Intent(context, FaqQuestionsBySectionActivity::class.java)
                .putExtra("platform", platform)
                .putExtra("section", section.id))
    }
}
