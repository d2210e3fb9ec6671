/*
 * Lists the content categories with their plural string keys and maps incoming strings back to a
 * category. Both plural keys and singular type names resolve to a category.
 */
package com.talnemex.v3.items

enum class ContentType(private val key: String) : WithKey {
    CHANNELS("channels"),
    MOVIES("movies"),
    SERIES("series"),
    AUDIOSHOWS("audio_shows"),
    RADIO_STATIONS("radio_stations"),
    PROGRAM_EVENTS("program_events");

    /**
     * Matching is exact and case-sensitive: for example, "movies" and "movie" both give MOVIES,
     * while "Movies" or any unknown string gives null.
     */
    companion object {
        // Matches the plural keys first, then falls back to singular type names.
        fun fromKey(type: String) =
            values().find { it.key == type }
                ?: when (type) {
                    "audio_show" -> AUDIOSHOWS
                    "series" -> SERIES
                    "movie" -> MOVIES
                    "channel" -> CHANNELS
                    "radio_station" -> RADIO_STATIONS
                    "program_event" -> PROGRAM_EVENTS
                    else -> null
                }
    }

    override fun getKey(): String = key
}
