package com.talnemex.recommendations

import android.content.ContentValues
import android.content.Context
import android.media.tv.TvContract

/**
 * The app's row in the home screen's "Watch Next": one program per item the user started (known
 * by the item's id), showing how far it was watched.
 */
object WatchNextManager {

    /** Adds the item to Watch Next, or moves its existing program to the new position (ms). */
    fun update(context: Context, item: HomeScreenRecommendationItem, duration: Int, position: Int) {
        val values = ContentValues().apply {
            put(TvContract.WatchNextPrograms.COLUMN_TYPE, ProgramPublisher.programType(item.type))
            put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
            put(TvContract.WatchNextPrograms.COLUMN_TITLE, item.name)
            put(TvContract.WatchNextPrograms.COLUMN_SHORT_DESCRIPTION, item.description)
            put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, (item.preview ?: item.logo)?.imageUrl)
            put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ChannelsManager.posterAspectRatio)
            put(TvContract.WatchNextPrograms.COLUMN_INTENT_URI, ChannelsManager.deeplink(ProgramPublisher.itemPath(item)))
            put(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, item.id)
            put(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS, duration)
            put(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, position)
            put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, System.currentTimeMillis())
        }
        val existing = programIds(context, item.id)
        if (existing.isEmpty()) {
            context.contentResolver.insert(TvContract.WatchNextPrograms.CONTENT_URI, values)
        } else {
            existing.forEach { context.contentResolver.update(TvContract.buildWatchNextProgramUri(it), values, null, null) }
        }
    }

    fun remove(context: Context, id: String) {
        programIds(context, id).forEach { context.contentResolver.delete(TvContract.buildWatchNextProgramUri(it), null, null) }
    }

    /** Empties the app's Watch Next (e.g. when the user signs out). */
    fun clear(context: Context) {
        programIds(context, null).forEach { context.contentResolver.delete(TvContract.buildWatchNextProgramUri(it), null, null) }
    }

    /** The app's Watch Next programs of the item id (all of them for null). */
    private fun programIds(context: Context, id: String?): List<Long> {
        val projection = arrayOf(TvContract.WatchNextPrograms._ID, TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID)
        val cursor = context.contentResolver.query(TvContract.WatchNextPrograms.CONTENT_URI, projection, null, null, null)
            ?: return emptyList()
        return cursor.use {
            val result = mutableListOf<Long>()
            while (it.moveToNext()) {
                if (id == null || it.getString(1) == id) result.add(it.getLong(0))
            }
            result
        }
    }
}
