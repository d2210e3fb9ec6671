/*
 * Pages the channel list into the EPG base class. Each loadChannels call runs one
 * GetChannelsInteractor request with the stored ChannelsParams, publishes the returned items as
 * EpgChannelItem objects and keeps the chunk's params for the next call. A null next-params marks
 * the list finished. The loading flag lets only one request run at a time.
 */
package com.talnemex.leanback.guide

import com.talnemex.epg.EpgManagerBase
import com.talnemex.epg.items.EpgChannelItem
import com.talnemex.mvp.tasks.TaskExecutor
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.interactors.channels.GetChannelsInteractor
import com.talnemex.v3.items.params.ChannelsParams
import java.util.concurrent.TimeUnit

class GuideChannelManager : EpgManagerBase() {
    private val taskExecutor = TaskExecutor()
    private val channelsInteractor = GetChannelsInteractor()

    /**
     * Starts with a default ChannelsParams and is replaced by each chunk's params; null means no
     * further pages.
     */
    private var params: ChannelsParams? = ChannelsParams()
    private var loading = false

    override fun loadChannels() {
        // Skips the call while a request is running or after the last page was received.
        if (finished || loading) return
        loading = true

        val params = params ?: return

        // onError only clears loading, so a later call retries with the same params. onSuccess
        // stores the new params before publishing, then clears loading and notifies.
        taskExecutor.execute(
            channelsInteractor.toTask(
                params = params,
                onError = { loading = false },
                onSuccess = { chunk ->
                    this@GuideChannelManager.params = chunk.params
                    publishChannels(
                        chunk.items.map {
                            // The channel id fills both of the first two arguments. The period
                            // becomes whole seconds, or 0 when there is none.
                            EpgChannelItem(
                                it.id,
                                it.id,
                                it.name,
                                null,
                                it.period?.getDuration(TimeUnit.SECONDS) ?: 0L,
                                it.logo
                            )
                        })
                    if (this@GuideChannelManager.params == null) {
                        // Reached only on the chunk with no next params, so requestNextPage runs
                        // once, when paging ends.
                        finished = true
                        requestNextPage()
                    }
                    loading = false
                    notifyLoaded()
                }
            )
        )
    }
}
