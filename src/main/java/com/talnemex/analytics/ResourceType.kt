package com.talnemex.analytics

/**
 * The kind of content an analytics event names, sent beside the content's id or slug.
 */
enum class ResourceType(val key: String) {
    PAGE("page"),
    COLLECTION("collection"),
    CHANNEL("channel"),
    EVENT("program_event"),
    MOVIE("movie"),
    SERIES("series"),
    AUDIOSHOW("audio_show"),
    MATCH("match"),
    NEWS("news"),
    TRAILER("trailer")
}
