/*
 * Builds a platform's FAQ sections from its full question list: section values are deduplicated in
 * first-seen order, and any value FaqSection.parse returns null for is dropped.
 */
package com.talnemex.v3.interactors.collections

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.FaqSection
import rx.Single

class GetSectionsByPlatformInteractor: SingleInteractor<List<FaqSection>, String> {

    override fun interact(params: String): Single<List<FaqSection>> =
            Api().getQuestionByPlatform(params)
                    .map { it.map { it.section }.distinct().mapNotNull { FaqSection.parse(it) }.toList() }
}
