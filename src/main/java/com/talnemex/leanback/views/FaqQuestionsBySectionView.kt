/*
 * Shows one section's questions on a guided screen. A progress row sits under the FAQ title until
 * the presenter calls showQuestions. That call replaces the title with the section's title and
 * adds one row per question, titled with the formatted question text and carrying the QuestionItem
 * as its extra. A click hands that item to the router to show the answer.
 */
package com.talnemex.leanback.views

import androidx.leanback.widget.GuidedAction
import com.talnemex.leanback.R
import com.talnemex.leanback.contracts.FaqQuestionsView
import com.talnemex.leanback.presneters.FaqQuestionsBySectionPresenter
import com.talnemex.leanback.utils.guided.GuidanceData
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.utils.TextFormatter
import com.talnemex.v3.items.FaqSection
import com.talnemex.v3.items.QuestionItem
import com.talnemex.v3.navigation.Router

/** The FAQ's last step: the questions of one section; a click shows the answer. */
class FaqQuestionsBySectionView(screen: GuidedScreen, private val router: Router) :
        GuidedMvpView<FaqQuestionsBySectionPresenter>(screen), FaqQuestionsView {

    init {
        screen.setGuidance(GuidanceData(resources.getString(R.string.faq)))
        screen.setActions(listOf(createProgressAction()))
    }

    override fun showQuestions(platformId: String, sectionId: String, questions: List<QuestionItem>) {
        // The sectionId string is mapped back to its FaqSection only to look up the title.
        screen.setGuidance(GuidanceData(resources.getString(FaqSection.fromName(sectionId).titleRes)))
        screen.setActions(questions.map {
            createItemAction(it, null) { title(TextFormatter.format(it.question)) }
        })
    }

    override fun onActionClick(action: GuidedAction) {
        // Rows without a QuestionItem extra, such as the progress row, fall back to the base click
        // handling.
        val question = action.getItemExtra() as? QuestionItem ?: return super.onActionClick(action)
        router.showFaqAnswer(question)
    }
}
