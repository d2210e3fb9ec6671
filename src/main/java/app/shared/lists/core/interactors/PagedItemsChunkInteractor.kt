package app.shared.lists.core.interactors

import com.talnemex.incremental.list.interfaces.GetChunkInteractor

/** A chunk interactor whose list can also grow backwards: the chunk before a chunk is loaded with [previousChunkParams]. */
interface PagedItemsChunkInteractor<TParams, TItem> : GetChunkInteractor<TParams, TItem> {
    /** The params of the chunk before the one [params] point at; null when that one is the first. */
    fun previousChunkParams(params: TParams): TParams?
}
