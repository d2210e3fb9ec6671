/*
 * Checks paged list loading with a GetChunkInteractor whose key is an offset. Each page holds up
 * to two numbers from that offset, stops before 5, and gives the next offset, or null once the
 * next offset would reach 5. The list state the interactor emits and the number of page requests
 * show when a page is fetched and that fetching stops at the last page.
 */
package com.talnemex.incremental.list

import com.talnemex.incremental.list.interactors.ObserveItemsListStateInteractor
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.mvp.interactors.EmptyParams
import com.talnemex.v3.interactors.list.GetAllItemsInteractor
import org.junit.Assert.assertEquals
import org.junit.Test
import rx.Single
import rx.observers.TestSubscriber

class ObserveItemsListStateInteractorTest {
    /** Pages of two numbers from the offset, up to 5 numbers. */
    private val pages = object : GetChunkInteractor<Int, Int> {
        var requests = 0
        override fun interact(params: Int): Single<ItemsChunk<Int, Int>> {
            requests++
            val items = (params until minOf(params + 2, 5)).toList()
            // Example: from offset 4 the page is [4], and 6 is not below 5, so the next key is
            // null and paging ends.
            return Single.just(ItemsChunk(items, (params + 2).takeIf { it < 5 }))
        }
    }

    @Test
    fun loadsTheNextChunkOnlyWhenScrolledNearTheEndAndStopsAtTheLast() {
        val interactor = ObserveItemsListStateInteractor(pages, 0)
        val states = TestSubscriber<ItemsListState<Int>>()
        interactor.interact(EmptyParams()).subscribe(states)
        assertEquals(ItemsListState(listOf(0, 1), false), states.onNextEvents.last())
        assertEquals(1, pages.requests)

        repeat(4) { interactor.handleScrollNearToEnd() }
        assertEquals(ItemsListState(listOf(0, 1, 2, 3, 4), false), states.onNextEvents.last())
        // Four scroll signals make only two more requests, for offsets 2 and 4. After the null
        // key, the other signals fetch nothing.
        assertEquals(3, pages.requests)
    }

    @Test
    fun getAllItemsCombinesEveryChunkInOrder() {
        // GetAllItemsInteractor keeps following next keys from offset 0 and joins the pages in
        // order.
        assertEquals(listOf(0, 1, 2, 3, 4), GetAllItemsInteractor(pages).interact(0).toBlocking().value())
    }
}
