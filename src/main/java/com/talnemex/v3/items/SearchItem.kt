package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** A line of the search widget: the typed query, a suggestion, or a content found by its name. */
data class SearchItem(override val id: String, val text: String, val kind: Kind) : WithId {

    sealed class Kind {
        object Query : Kind()
        object Suggestion : Kind()
        data class Content(val type: ContentType) : Kind()
    }
}
