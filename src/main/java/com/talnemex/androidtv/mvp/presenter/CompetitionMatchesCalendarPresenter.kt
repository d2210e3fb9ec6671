/*
 * Passes the loading state of one competition's match calendar to the view, as a list of days
 * paired with their match cards. A new state is rendered only while a view is attached.
 */
package com.talnemex.androidtv.mvp.presenter

import app.shared.presentation.interactors.LoadingStateInteractor
import com.talnemex.androidtv.mvp.contracts.CompetitionMatchesCalendarView
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.tasks.toObservingTask
import com.talnemex.v3.interactors.matches.GetCompetitionMatchesCalendarInteractor
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.Day
import kotlin.Pair

class CompetitionMatchesCalendarPresenter(competitionId: String) :
        MvpPresenter<CompetitionMatchesCalendarView>() {

    private val observeState =
        LoadingStateInteractor<List<Pair<Day, List<CardItem2>>>, NoParams, GetCompetitionMatchesCalendarInteractor> {
            // The factory lambda captures competitionId, so each presenter reads the calendar of
            // one competition only.
            GetCompetitionMatchesCalendarInteractor(competitionId)
        }

    override fun onViewAttached() {
        super.onViewAttached()

        // Each emitted state goes to renderState, and the observation ends when the view detaches.
        observeState.observe().toObservingTask {
            view?.renderState(it)
        }.also { runWhileViewAttached(it) }
    }
}
