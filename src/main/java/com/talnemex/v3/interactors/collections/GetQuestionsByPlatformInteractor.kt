/*
 * Loads all of a platform's questions in one Api call, then groups them by section so that each
 * QuestionSectionItem holds one section's questions.
 */
package com.talnemex.v3.interactors.collections

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.QuestionSectionItem
import rx.Single

class GetQuestionsByPlatformInteractor: SingleInteractor<List<QuestionSectionItem>, String> {

    override fun interact(params: String): Single<List<QuestionSectionItem>> =
            Api().getQuestionByPlatform(params)
                    .map { questions ->
                        questions.groupBy { it.section }
                                .map { QuestionSectionItem.fromDto(it.key, it.value) }
                    }
}
