/*
 * Each time the view attaches, the stage request runs again. Its result is reduced to the table
 * and wrapped as offline, loading or content, and every state is rendered until the view detaches.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.tasks.toObservingTask
import com.talnemex.v3.contract.SingleTableStageScreen
import com.talnemex.v3.interactors.competition.GetSingleTableStageInteractor
import com.talnemex.v3.items.toMayOfflineOrLoading

/** The table of a competition's stage without groups. */
class SingleTableStageScreenPresenter(competitionId: String, stageId: String) :
    MvpPresenter<SingleTableStageScreen.View>(), SingleTableStageScreen.Presenter {
    private val getStage = GetSingleTableStageInteractor(competitionId, stageId)

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(getStage.interact(NoParams()).map { it.table }.toMayOfflineOrLoading()
            .toObservingTask { view?.renderState(it) })
    }
}
