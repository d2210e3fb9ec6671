/*
 * Drives a page of content blocks: a held, resettable interactor loads the listed block types step
 * by step and observes page state fed by a stream of entity updates. Selecting or focusing content
 * pushes that content's id into the stream through an action task. Attaching refreshes the held
 * loader when one is reached and subscribes the view to the page state, and detaching resets it.
 */
package com.talnemex.androidtv.mvp.presenter

import com.talnemex.androidtv.mvp.contracts.BlocksContract
import com.talnemex.androidtv.mvp.contracts.BlocksPageView
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toActionTask
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.entities.stream.EntitiesStream
import com.talnemex.v3.interactors.pages.blocks.IncrementalLoadingOnScrollPositionInteractor
import com.talnemex.v3.interactors.pages.blocks.ObserveBlocksPageStateInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PageBlockType
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.params.CollectionType
import com.talnemex.v3.interactors.wrappers.ResettableInteractor
import com.talnemex.v3.interactors.wrappers.InteractorHolder

class BlocksPagePresenter(
    private val page: PageItem.Blocks
) : MvpPresenter<BlocksPageView>(), BlocksContract {
    /**
     * Shared by onContentSelected and by the observe factory below, so an id sent here reaches the
     * page-state observer.
     */
    private val entitiesStream = EntitiesStream()

    override fun onViewDetached() {
        blocksState.current()?.reset()
    }

    override fun onContentSelected(content: ContentIdentity) {
        runTask(entitiesStream.update(content.id).toActionTask(key = entitiesStream))
    }

    // the view calls showAll when an item of a block takes focus
    override fun showAll(content: ContentIdentity) = onContentSelected(content)

    override fun loadMore() {
        blocksState.current()?.current()?.loadMore()
    }

    /**
     * Each current() call may return null, and any null skips the refresh, so the task
     * subscription below still runs.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        blocksState.current()
            ?.current()
            ?.current()
            ?.refresh()
        runTask(blocksState.toTask(page) {
            view?.showState(it)
        })
    }

    /**
     * The nested factories build the loader from the listed block and collection types. Each state
     * interactor made by observe reads the same entitiesStream with forceReload off.
     */
    private val blocksState = InteractorHolder {
        ResettableInteractor {
            IncrementalLoadingOnScrollPositionInteractor(
                blocks = listOf(
                    PageBlockType.CollectionBlock::class,
                    PageBlockType.ContinueWatching::class,
                    PageBlockType.FavoriteChannels::class,
                    PageBlockType.FavoriteMovies::class,
                    PageBlockType.Banners::class,
                    PageBlockType.MatchesList::class,
                    PageBlockType.CurrentProgramLine::class,
                    PageBlockType.RecommendationsBlock::class
                ),
                callSupportedCollectionTypes = listOf(
                    CollectionType.CHANNEL_LOGO,
                    CollectionType.CHANNEL_PREVIEW,
                    CollectionType.EVENTS,
                    CollectionType.MOVIE_POSTER,
                    CollectionType.MOVIE_PREVIEW,
                    CollectionType.SERIES_POSTER,
                    CollectionType.MATCHES_AND_HIGHLIGHTS,
                    CollectionType.NEWS
                ),
                observe = {
                    ObserveBlocksPageStateInteractor(
                        entitiesStream = entitiesStream.observe(),
                        forceReload = false
                    )
                }
            )
        }
    }
}
