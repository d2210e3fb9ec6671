package com.talnemex.leanback.presneters

import com.talnemex.leanback.contracts.FaqQuestionsView
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.interactors.collections.QuestionsBySectionTask
import com.talnemex.v3.interactors.collections.QuestionsCollectionInteractor

class FaqQuestionsBySectionPresenter(
        val sectionId: String?,
        val sectionName: String?
) :
        MvpPresenter<FaqQuestionsView>() {

    private val questionsInteractor = QuestionsCollectionInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        // Without both an id and a name nothing loads, and the view never gets questions.
        if (sectionId == null || sectionName == null) {
            return
        }
        addTask(questionsInteractor.toTask(QuestionsBySectionTask(sectionId, sectionName)) {
            // Results reach the view only if it is still attached when the task finishes.
            getView()?.showQuestions(sectionId, sectionName, it)
        })
    }
}
