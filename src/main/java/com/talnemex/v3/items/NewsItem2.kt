package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** A news card of a row; [details] is the article it opens. */
data class NewsItem2(val details: NewsItem) : WithId, WithContentIdentity {
    override val id: String get() = details.id

    override val identity: ContentIdentity get() = ContentIdentity.news(details.id)
}
