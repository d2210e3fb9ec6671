package app.shared.lists.core.interactors

import com.talnemex.incremental.list.interfaces.GetChunkInteractor

/** Loads the chunk of a paged list that the params point at. */
typealias ItemsChunkInteractor<TParams, TItem> = GetChunkInteractor<TParams, TItem>
