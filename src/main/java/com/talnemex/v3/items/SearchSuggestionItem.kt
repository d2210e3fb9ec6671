package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/**
 * A line of the search suggestions: [title] to show, [query] the text it was found for (the part of
 * the title to highlight) and [info] where it came from.
 */
data class SearchSuggestionItem(
    override val id: String,
    val title: String,
    val query: String,
    val info: Info
) : WithId {

    val highlighted: String get() = query

    sealed class Info {
        /** A query the user searched for before. */
        object Local : Info()

        /** A query the server suggests. */
        object Server : Info()

        /** Content that matches the query best; [currentEvent] is what a channel shows now. */
        data class TopMatch(
            val id: String,
            val type: ContentType,
            val images: List<Image>,
            val currentEvent: String?
        ) : Info() {
            val logo: Image? get() = images.firstOrNull { it.type == "logo" } ?: images.firstOrNull()
            val summary: String? get() = currentEvent
        }
    }
}
