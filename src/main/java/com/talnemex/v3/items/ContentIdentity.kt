package com.talnemex.v3.items

import java.io.Serializable

/**
 * Which piece of content a screen or the player shows: its id and its kind.
 */
data class ContentIdentity(val id: String, val type: Type) : Serializable {

    enum class Type(val key: String) {
        CHANNEL("channel"),
        MOVIE("movie"),
        SERIES("series"),
        EPISODE("episode"),
        EVENT("event"),
        MATCH("match"),
        NEWS("news"),
        AUDIOSHOW("audioshow"),
        TRAILER("trailer"),
        HIGHLIGHT("highlight");

        companion object {
            fun fromKey(key: String?): Type? = values().firstOrNull { it.key == key }
        }
    }

    companion object {
        private const val SEPARATOR = ':'

        @JvmStatic fun channel(id: String) = ContentIdentity(id, Type.CHANNEL)
        @JvmStatic fun movie(id: String) = ContentIdentity(id, Type.MOVIE)
        @JvmStatic fun film(id: String) = movie(id)
        @JvmStatic fun series(id: String) = ContentIdentity(id, Type.SERIES)
        @JvmStatic fun episode(id: String) = ContentIdentity(id, Type.EPISODE)
        @JvmStatic fun event(id: String) = ContentIdentity(id, Type.EVENT)
        @JvmStatic fun match(id: String) = ContentIdentity(id, Type.MATCH)
        @JvmStatic fun news(id: String) = ContentIdentity(id, Type.NEWS)
        @JvmStatic fun audioshow(id: String) = ContentIdentity(id, Type.AUDIOSHOW)

        /** A channel is what a bare id opens (channel numbers, the on-air row). */
        @JvmStatic fun fromId(id: String) = channel(id)

        /** The current program of a channel row is an event. */
        @JvmStatic fun of(eventId: String) = event(eventId)

        /**
         * A deep link names its content as "type:id" ("movie:42"); a bare id is a channel.
         */
        @JvmStatic fun fromDeepLink(link: String): ContentIdentity {
            val type = Type.fromKey(link.substringBefore(SEPARATOR, ""))
            return if (type != null) ContentIdentity(link.substringAfter(SEPARATOR), type) else fromId(link)
        }
    }
}

interface WithContentIdentity {
    val identity: ContentIdentity
}
