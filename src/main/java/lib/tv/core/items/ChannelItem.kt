package lib.tv.core.items

import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.ShortChannelItem

/** A channel of the archive page as a row: the channel and its past events that can still be watched. */
data class ChannelItem(
    val channel: ShortChannelItem,
    val events: List<ProgramEventItem> = emptyList(),
    override val hasMore: Boolean = false
) : SegmentItem {
    override val id: String get() = channel.id
    override val name: String? get() = channel.name
    override val items: List<Any> get() = events
}
