/*
 * Loads the competition through GetCompetitionByIdInteractor and returns its stage whose id equals
 * stageId, as a SingleTableStage.
 */
package com.talnemex.v3.interactors.competition

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.CompetitionStageItem.SingleTableStage
import rx.Single

class GetSingleTableStageInteractor(
    private val competitionId: String,
    private val stageId: String
) : SingleInteractor<SingleTableStage, NoParams> {
    private val getCompetition = GetCompetitionByIdInteractor()

    override fun interact(params: NoParams): Single<SingleTableStage> {
        return getCompetition.interact(competitionId)
            .map { competition ->
                competition.stages.find { stage ->
                    stage.id == stageId
                } as SingleTableStage
            }
    }
}
