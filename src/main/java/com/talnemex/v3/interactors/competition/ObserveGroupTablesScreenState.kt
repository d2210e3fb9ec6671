/*
 * Builds the pages of a group stage's tables, one per table, each holding that table's matches
 * sorted by start time. The stages and the matches are loaded separately and cached in fields, so
 * later interact calls on the same instance emit them at once without a loading phase. Matches
 * also pass through ItemsUpdater, so later match updates produce new page lists. Until both
 * sources have a value, loading is emitted.
 */
package com.talnemex.v3.interactors.competition

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.contract.GroupTablesScreen.Page
import com.talnemex.v3.entities.ItemsUpdater
import com.talnemex.v3.interactors.list.GetAllItemsInteractor
import com.talnemex.v3.interactors.matches.GetMatchesInteractor
import com.talnemex.v3.items.CompetitionStageItem
import com.talnemex.v3.items.CompetitionStageItem.GroupStage
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.params.MatchesParams
import rx.Observable

class ObserveGroupTablesScreenState(
    private val competitionId: String,
    private val stageId: String
) : ObservableInteractor<MayOfflineOrLoading<List<Page>>, NoParams> {
    private val getMatches = GetAllItemsInteractor<MatchInfoItem, MatchesParams>(GetMatchesInteractor())
    private val getCompetition = GetCompetitionByIdInteractor()
    private val itemsUpdater = ItemsUpdater()
    /**
     * Set only after a successful load and never reset in this class.
     */
    private var lastMatches: List<MatchInfoItem>? = null
    private var lastStage: List<CompetitionStageItem>? = null

    // Emits null first while matches are being loaded
    private fun getOrLoadMatches(): Observable<List<MatchInfoItem>?> {
        val matches = lastMatches
        return if (matches != null) {
            Observable.just(matches)
        } else {
            // doOnSuccess stores the list before it is emitted, and startWith(null) makes the
            // first item a loading marker.
            getMatches.interact(MatchesParams(competitionId))
                .doOnSuccess { lastMatches = it }
                .toObservable()
                .startWith(null as List<MatchInfoItem>?)
        }
    }

    // Emits null first while stages are being loaded
    private fun getOrLoadStages(): Observable<List<CompetitionStageItem>?> {
        val stages = lastStage
        return if (stages != null) {
            Observable.just(stages)
        } else {
            getCompetition.interact(competitionId)
                .map { it.stages }
                .doOnSuccess { lastStage = it }
                .toObservable()
                .startWith(null as List<CompetitionStageItem>?)
        }
    }

    private fun observeMatchesWithUpdates(): Observable<List<MatchInfoItem>?> {
        // Null passes through unchanged. A real list is replaced by the ItemsUpdater stream, and
        // switchMap drops the previous inner stream when a new item arrives.
        return getOrLoadMatches().switchMap { list ->
            if (list == null) Observable.just(list) else itemsUpdater.updateItems(list)
        }
    }

    override fun interact(params: NoParams): Observable<MayOfflineOrLoading<List<Page>>> {
        val matches = observeMatchesWithUpdates()
        // combineLatest emits nothing until both sources have emitted once, then emits again on
        // each later change from either one.
        return Observable.combineLatest(
            getOrLoadStages(),
            matches
        ) { stages, matches ->
            if (stages == null || matches == null) {
                MayOfflineOrLoading.loading()
            } else {
                // Example: tables A and B, with matches in A at 18:00 and 15:00, give Page(A,
                // [15:00, 18:00]) and Page(B, []).
                val matchesByUnits = matches.groupBy { match -> match.stageUnitId }
                // A missing stage, or one that is not a GroupStage, produces empty content rather
                // than an error.
                val lastStage = stages.find { stage -> stage.id == stageId } as? GroupStage
                MayOfflineOrLoading.content((lastStage?.tables ?: emptyList()).map { stageUnit ->
                    Page(stageUnit, (matchesByUnits[stageUnit.id]?.sortedBy { it.startAt }
                        ?: emptyList()))
                })
            }
        }
    }
}
