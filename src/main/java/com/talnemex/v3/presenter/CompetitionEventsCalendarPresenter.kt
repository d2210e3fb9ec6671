/*
 * Picks one source of calendar states and renders each of them on the view. A calendar passed in
 * is wrapped as a single content state. Otherwise the interactor built from the competition id
 * loads it, and its result is mapped into offline, loading and content states.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.tasks.toObservingTask
import com.talnemex.v3.contract.CompetitionEventsCalendar
import com.talnemex.v3.interactors.competition.GetCompetitionCalendarInfoInteractor
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.toMayOfflineOrLoading
import rx.Observable

/** A competition's calendar: the days and channels given, else those loaded for [competitionId]. */
class CompetitionEventsCalendarPresenter(
    competitionId: String,
    private val calendarInfo: CompetitionCalendarInfo?
) : MvpPresenter<CompetitionEventsCalendar.View>(), CompetitionEventsCalendar.Presenter {
    private val getCalendarInfo = GetCompetitionCalendarInfoInteractor(competitionId)

    override fun onViewAttached() {
        super.onViewAttached()
        // A calendar that is given skips the request entirely, so no loading or offline state is
        // ever shown for it.
        val states = calendarInfo?.let { Observable.just(MayOfflineOrLoading.content(it)) }
            ?: getCalendarInfo.interact(NoParams()).toMayOfflineOrLoading()
        runWhileViewAttached(states.toObservingTask { view?.renderState(it) })
    }
}
