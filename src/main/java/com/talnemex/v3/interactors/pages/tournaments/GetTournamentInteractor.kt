package com.talnemex.v3.interactors.pages.tournaments

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.TournamentItem
import com.talnemex.v3.items.TournamentStageItem
import rx.Single

/** A tournament (a competition of the API) with its stages: those with standings are tables, the others playoffs. */
class GetTournamentInteractor : SingleInteractor<TournamentItem, String> {
    override fun interact(params: String): Single<TournamentItem> = Api().getCompetition(params).map { competition ->
        TournamentItem(competition.id, competition.name, competition.stages.orEmpty().map { stage ->
            if (stage.standings != null || stage.groups != null) TournamentStageItem.Table(stage.id, stage.title)
            else TournamentStageItem.Playoff(stage.id, stage.title)
        })
    }
}
