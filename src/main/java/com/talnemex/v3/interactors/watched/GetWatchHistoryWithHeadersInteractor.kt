/*
 * Loads one page of watch history and places a date header before each run of items that share a
 * day label, giving a mixed list of headers and watched items. interact maps the page from
 * GetWatchHistoryInteractor and keeps its next-chunk parameters and total count unchanged.
 * createListWithHeaders walks the items in order, and getLastUpdateDateLabel turns each timestamp
 * into the today text or a formatted date.
 */
package com.talnemex.v3.interactors.watched

import android.text.format.DateFormat
import android.text.format.DateUtils

import com.talnemex.app.TvApplication
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.lib.R
import com.talnemex.v3.items.ContinueWatchingHeader
import com.talnemex.v3.items.WatchHistoryItem
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.items.params.PaginationParams

import java.util.Date

import rx.Single

class GetWatchHistoryWithHeadersInteractor : GetChunkInteractor<PaginationParams, Any> {
    companion object {
        /**
         * Day of month, full month name and four-digit year.
         */
        private const val headerFormat = "d MMMM yyyy"
    }

    private val getWatchedInteractor = GetWatchHistoryInteractor()

    private fun createListWithHeaders(source: List<WatchHistoryItem>): List<Any> {
        val list = arrayListOf<Any>()
        // The header is reset on every call, so a new page can repeat the last header of the
        // previous page.
        var header: ContinueWatchingHeader? = null
        source.forEach {
            val updateDate = getLastUpdateDateLabel(it.updatedAt)
            // Only the previous header is compared, so the source must be grouped by day. Labels
            // Today, Today, none, Other give a Today header, three items, an Other header and one
            // item. An undated item joins the current run.
            if (updateDate != header?.text && updateDate != null) {
                header = ContinueWatchingHeader(updateDate)
                list.add(header!!)
            }
            list.add(WatchedItem.fromHistory(it))
        }
        return list
    }

    private fun getLastUpdateDateLabel(updateDate: Date?): String? {
        return if (updateDate == null)
            null
        else if (DateUtils.isToday(updateDate.time))
            // The string comes from the application instance, so the app must be created first.
            TvApplication.getInstance().getString(R.string.today)
        else
            DateFormat.format(headerFormat, updateDate.time).toString()
    }

    override fun interact(params: PaginationParams): Single<ItemsChunk<PaginationParams, Any>> {
        return getWatchedInteractor.interact(params).map {
            ItemsChunk(createListWithHeaders(it.items), it.nextChunkParams, it.possibleTotalCount)
        }
    }
}
