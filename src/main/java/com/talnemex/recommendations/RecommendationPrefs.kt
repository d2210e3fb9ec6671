package com.talnemex.recommendations

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The recommendations' own preferences: plain values (such as the last sync time) and, per
 * recommendation id, the EPG events its home-screen program shows (stored serialized).
 */
object RecommendationPrefs {
    private const val NAME = "recommendations"
    private const val EVENTS_PREFIX = "events_"

    private fun prefs(context: Context) = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun saveLong(context: Context, key: String, value: Long) {
        prefs(context).edit().putLong(key, value).apply()
    }

    fun getLong(context: Context, key: String, default: Long): Long = prefs(context).getLong(key, default)

    fun saveEvents(context: Context, id: String, events: List<HomeScreenRecommendationEventItem>) {
        val bytes = ByteArrayOutputStream().also { out ->
            ObjectOutputStream(out).use { it.writeObject(ArrayList(events)) }
        }.toByteArray()
        prefs(context).edit().putString(EVENTS_PREFIX + id, Base64.encodeToString(bytes, Base64.NO_WRAP)).apply()
    }

    /** Events stored for the id; none when nothing (or nothing readable) is stored. */
    fun loadEvents(context: Context, id: String): List<HomeScreenRecommendationEventItem> {
        val stored = prefs(context).getString(EVENTS_PREFIX + id, null) ?: return emptyList()
        return runCatching {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP))).use {
                @Suppress("UNCHECKED_CAST")
                it.readObject() as List<HomeScreenRecommendationEventItem>
            }
        }.getOrDefault(emptyList())
    }

    fun clearEvents(context: Context, id: String) {
        prefs(context).edit().remove(EVENTS_PREFIX + id).apply()
    }
}
