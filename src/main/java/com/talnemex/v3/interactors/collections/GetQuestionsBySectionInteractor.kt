/*
 * Loads the questions of one platform section from Api and maps each dto to a QuestionItem,
 * keeping the order the Api returns.
 */
package com.talnemex.v3.interactors.collections

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.QuestionItem
import rx.Single

class GetQuestionsBySectionInteractor: SingleInteractor<List<QuestionItem>, SectionParams> {

    override fun interact(params: SectionParams): Single<List<QuestionItem>> =
            Api().getQuestionByPlatformSection(params.platform, params.section)
                    .map { it.map { dto -> QuestionItem.fromDto(dto) } }
}
