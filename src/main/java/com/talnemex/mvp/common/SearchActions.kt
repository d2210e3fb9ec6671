package com.talnemex.mvp.common

import java.util.Date

/** What a search screen asks of its search. */
interface SearchActions {
    /** [byUser]: typed by the user, searched after a pause; otherwise searched at once. */
    fun updateQuery(query: String, byUser: Boolean)

    /** Limits the search to the dates; null leaves that side open. The query is searched again at once. */
    fun setDateRange(from: Date?, to: Date?)

    /** Drops the query, the dates and the results. */
    fun clear()
}
