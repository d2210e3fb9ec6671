package com.talnemex.utils

import com.talnemex.app.Page

/** The search page and its result lists. */
object MainSearchPages {
    private val pages = setOf(Page.SEARCH, Page.SEARCH_AUDIOSHOWS_LIST, Page.SEARCH_CHANNELS_LIST,
        Page.SEARCH_MOVIES_LIST, Page.SEARCH_ONLINE_EVENTS_LIST, Page.SEARCH_SERIALS_LIST)

    fun isSearchPage(page: String?) = page in pages
}
