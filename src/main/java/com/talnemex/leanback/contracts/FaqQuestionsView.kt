package com.talnemex.leanback.contracts

import com.talnemex.v3.items.QuestionItem

/** Shows the FAQ questions of one platform's section. */
interface FaqQuestionsView {
    fun showQuestions(platformId: String, sectionId: String, questions: List<QuestionItem>)
}
