package lib.common.archive.items

import lib.tv.core.items.ChannelItem

/** The archive: the channels with catch-up loaded so far, each with the events loaded for it, and whether more channels follow. */
data class ArchiveData(
    val channels: List<ChannelItem>,
    val hasMore: Boolean
)
