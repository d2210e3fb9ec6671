/*
 * Fetches one competition by id through Api and maps the dto to a CompetitionItem; errors from the
 * call pass through the Single unchanged.
 */
package com.talnemex.v3.interactors.competition

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.CompetitionItem
import rx.Single

class GetCompetitionByIdInteractor : SingleInteractor<CompetitionItem, String> {

    override fun interact(params: String): Single<CompetitionItem> {
        return Api().getCompetition(params)
                .map { dto -> CompetitionItem.fromDto(dto) }
    }
}
