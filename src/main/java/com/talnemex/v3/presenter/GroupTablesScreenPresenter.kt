/*
 * Observes the screen state of the group stage for the competition and stage. It renders each
 * state together with groupId and leaves the choice of the first page to the view.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.tasks.toObservingTask
import com.talnemex.v3.contract.GroupTablesScreen
import com.talnemex.v3.interactors.competition.ObserveGroupTablesScreenState
import com.talnemex.v3.items.MayOfflineOrLoading

/** The tables of a competition's group stage, a page a group, the page of [groupId] shown first. */
class GroupTablesScreenPresenter(competitionId: String, stageId: String, private val groupId: String?) :
    MvpPresenter<GroupTablesScreen.View>(), GroupTablesScreen.Presenter {
    private val observeState = ObserveGroupTablesScreenState(competitionId, stageId)

    override fun onViewAttached() {
        super.onViewAttached()
        // An error ends the stream with one Offline state, so a failed stream still leaves the
        // view with a state to show.
        runWhileViewAttached(observeState.interact(NoParams())
            .onErrorReturn { MayOfflineOrLoading.Offline() }
            .toObservingTask { view?.renderState(it, groupId) })
    }
}
