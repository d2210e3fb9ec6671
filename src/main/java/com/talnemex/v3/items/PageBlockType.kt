/*
 * Names what a page block shows as a sealed set of cases, each carrying just the id or title its
 * own page needs. PageBlockItem holds one as its type, and a when over it can cover every case.
 */
package com.talnemex.v3.items

import java.io.Serializable

/** What a block of a page shows, with what it needs to open its own page. */
sealed class PageBlockType : Serializable {
    /**
     * Being data classes, two blocks of one kind with equal fields are equal.
     */
    data class CollectionBlock(val collectionId: String) : PageBlockType()
    data class CompetitionEventsCalendar(val competitionId: String) : PageBlockType()
    data class MatchesList(val competitionId: String) : PageBlockType()
    data class TournamentTables(val tournamentId: String, val stageId: String?) : PageBlockType()
    data class RecommendationsBlock(val title: String?) : PageBlockType()
    data class ContinueWatching(val title: String?) : PageBlockType()
    data class FavoriteChannels(val title: String?) : PageBlockType()
    data class FavoriteMovies(val title: String?) : PageBlockType()
    data class Banners(val page: String) : PageBlockType()
    data class CurrentProgramLine(val title: String?) : PageBlockType()
}
