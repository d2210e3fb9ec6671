/*
 * Loads the FAQ questions for one platform and section each time a view attaches, and passes them
 * to the view with both ids; the load is registered through addTask.
 */
package com.talnemex.leanback.presneters

import com.talnemex.leanback.contracts.FaqQuestionsView
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.interactors.collections.GetQuestionsBySectionInteractor
import com.talnemex.v3.interactors.collections.SectionParams

class FaqQuestionsBySectionPresenter(
        val platformId: String?,
        val sectionId: String?
) :
        MvpPresenter<FaqQuestionsView>() {

    private val questionsInteractor = GetQuestionsBySectionInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        // Without both ids nothing is requested and the view gets no call.
        if (platformId == null || sectionId == null) {
            return
        }
        addTask(questionsInteractor.toTask(SectionParams(platformId, sectionId)) {
            getView()?.showQuestions(platformId, sectionId, it)
        })
    }
}
