/*
 * Shows one channel's name and its archive events, with the channel item itself at the head of the
 * list. The event pager is built once with a day count taken from the channel's period. Each
 * attach starts a task that loads events by channel id.
 */
package com.talnemex.androidtv.mvp.presenter

import com.talnemex.androidtv.mvp.contracts.ArchiveChannelView
import com.talnemex.leanback.utils.TimeOffsetUtils
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.items.OnAirChannelItem
import lib.common.archive.interactors.channels.ChannelEventsInteractor
import com.talnemex.difflist.DiffListData
import java.util.concurrent.TimeUnit

class ArchiveChannelPresenter(
        private var channel: OnAirChannelItem?
) : MvpPresenter<ArchiveChannelView>() {
    private val archivePager = ChannelEventsInteractor(calculateArchiveDays())

    /**
     * Whole days of the period minus the time offset, plus one; a 3-day period with zero offset
     * gives 4, and a missing period with zero offset gives 1.
     */
    private fun calculateArchiveDays() =
            (((channel?.channel?.period?.getDuration(TimeUnit.MILLISECONDS) ?: 0L) - TimeOffsetUtils.getOffsetMillis()) / TimeUnit.DAYS.toMillis(1)).toInt() + 1

    private fun showChannelName() {
        channel?.channel?.let {
            view?.setChannelName(it.name)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        showChannelName()
        channel?.channel?.id?.let { channelId ->
            runTask(archivePager.toTask(channelId) {
                view?.showItems(DiffListData(listOfNotNull(channel, *it.toTypedArray()), false))
            })
        }
    }
}
