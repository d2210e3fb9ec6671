package com.talnemex.v3.items.params

/** The kinds of collection a blocks page shows, each with its own card. */
enum class CollectionType {
    CHANNEL_LOGO,
    CHANNEL_PREVIEW,
    EVENTS,
    MATCHES_AND_HIGHLIGHTS,
    MOVIE_POSTER,
    MOVIE_PREVIEW,
    NEWS,
    SERIES_POSTER
}
