package com.talnemex.v3.interactors.pages

import com.talnemex.api.Api
import com.talnemex.v3.dto.PageBlockDto
import com.talnemex.v3.items.PageBlockItem
import com.talnemex.v3.items.PageBlockType
import com.talnemex.v3.items.PageItem
import rx.Observable
import rx.Single

/** Finds a block by id among the blocks of the given pages of blocks (each read from GET /v1/pages/{id}.json). */
class FindBlockByIdInteractor(private val pages: () -> Single<List<PageItem>>) {
    fun find(id: String): Single<PageBlockItem?> = pages().flatMap { list ->
        Observable.from(list.filterIsInstance<PageItem.Blocks>())
            .concatMap { page -> Api().getPage(page.id).toObservable() }
            .concatMap { page -> Observable.from(page.blocks.orEmpty()) }
            .filter { it.id == id }
            .map { it.toPageBlockItem() }
            .firstOrDefault(null)
            .toSingle()
    }
}

/** The block as the app shows it; null for a type the app does not know. */
fun PageBlockDto.toPageBlockItem(): PageBlockItem? {
    val blockType = when (type) {
        "collection" -> collectionId?.let { PageBlockType.CollectionBlock(it) }
        "competition_events_calendar" -> competitionId?.let { PageBlockType.CompetitionEventsCalendar(it) }
        "matches" -> competitionId?.let { PageBlockType.MatchesList(it) }
        "tournament_tables" -> competitionId?.let { PageBlockType.TournamentTables(it, stageId) }
        "recommendations" -> PageBlockType.RecommendationsBlock(title)
        "continue_watching" -> PageBlockType.ContinueWatching(title)
        "favorite_channels" -> PageBlockType.FavoriteChannels(title)
        "favorite_movies" -> PageBlockType.FavoriteMovies(title)
        "banners" -> page?.let { PageBlockType.Banners(it) }
        "current_program_line" -> PageBlockType.CurrentProgramLine(title)
        else -> null
    }
    return blockType?.let { PageBlockItem(id, title, it) }
}
