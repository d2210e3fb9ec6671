package com.talnemex.recommendations

import android.content.ContentValues
import android.content.Context
import android.media.tv.TvContract
import com.talnemex.app.TvApplication

/**
 * The programs the app has published on its home-screen channels, as the TV provider holds them,
 * and the update of a channel program to the event now on air.
 */
object RecommendationsStorage {

    /**
     * A published program: active while the user keeps it (browsable), recommended when it shows a
     * channel's live event, which ends at endTimeMs.
     */
    class ProgramItem(
        private val id: Long,
        private val channel: Long,
        private val internal: String,
        val endTimeMs: Long,
        val isActive: Boolean,
        val isRecommended: Boolean
    ) {
        fun programId(): Long = id
        fun channelId(): Long = channel
        fun internalId(): String = internal
    }

    fun loadProgramItems(context: Context): List<ProgramItem> {
        val projection = arrayOf(
            TvContract.PreviewPrograms._ID,
            TvContract.PreviewPrograms.COLUMN_CHANNEL_ID,
            TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            TvContract.PreviewPrograms.COLUMN_END_TIME_UTC_MILLIS,
            TvContract.PreviewPrograms.COLUMN_BROWSABLE,
            TvContract.PreviewPrograms.COLUMN_LIVE
        )
        val cursor = context.contentResolver.query(TvContract.PreviewPrograms.CONTENT_URI, projection, null, null, null)
            ?: return emptyList()
        return cursor.use {
            val result = mutableListOf<ProgramItem>()
            while (it.moveToNext()) {
                val internalId = it.getString(2) ?: continue
                result.add(
                    ProgramItem(
                        id = it.getLong(0),
                        channel = it.getLong(1),
                        internal = internalId,
                        endTimeMs = if (it.isNull(3)) 0L else it.getLong(3),
                        // The provider's default is browsable.
                        isActive = it.isNull(4) || it.getInt(4) != 0,
                        isRecommended = !it.isNull(5) && it.getInt(5) == 1
                    )
                )
            }
            result
        }
    }

    /** Shows the event on the program; an empty image keeps the poster unless the event has a preview. */
    fun updateProgram(channelId: Long, id: Long, internalId: String, image: String, event: HomeScreenRecommendationEventItem) {
        val values = ContentValues().apply {
            put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId)
            put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, internalId)
        }
        ProgramPublisher.putEvent(values, event, image)
        TvApplication.appContext.contentResolver.update(TvContract.buildPreviewProgramUri(id), values, null, null)
    }
}
