package lib.tv.core.items

/** The rows of a page of channels; [items] is null until the first page has loaded. */
data class PageState(
    val items: List<ChannelItem>?,
    val hasMore: Boolean
)
