package com.talnemex.smartphone.features.downloads

import android.content.pm.PackageManager
import android.database.Cursor
import com.talnemex.app.TvApplication
import com.talnemex.offline.DownloadInfo
import com.talnemex.offline.DownloadsTableBase
import com.talnemex.smartphone.features.downloads.db.DownloadsDbOpenHelper
import com.talnemex.smartphone.features.downloads.db.DownloadsTable
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads for offline watching, as the downloads table (downloaded_content.db) keeps them: one row per
 * movie or episode with its state, progress and watch period.
 */
object DownloadsManager {

    /** Downloads are a phone feature: a TV (leanback) device offers none. */
    val featureEnabled: Boolean
        get() = !TvApplication.getInstance().packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    /** The download of the movie or episode with this id, or null when it was never downloaded. */
    suspend fun getDownloadInfo(id: String): DownloadInfo? = withContext(Dispatchers.IO) {
        query("${DownloadsTableBase.ITEM_ID} = ?", arrayOf(id)) { it.toDownloadInfo() }.firstOrNull()
    }

    /** The downloaded episodes of the series. */
    suspend fun getEpisodes(seriesId: String): List<DownloadItem.Episode> = withContext(Dispatchers.IO) {
        query(
            "${DownloadsTable.SERIES_ID} = ? AND ${DownloadsTable.TYPE} = ?",
            arrayOf(seriesId, DownloadsTable.TYPE_EPISODE.toString())
        ) { cursor ->
            DownloadItem.Episode(
                id = cursor.getString(cursor.getColumnIndexOrThrow(DownloadsTableBase.ITEM_ID)),
                info = cursor.toDownloadInfo(),
                seriesId = seriesId
            )
        }
    }

    private fun <T> query(selection: String, args: Array<String>, map: (Cursor) -> T): List<T> =
        DownloadsDbOpenHelper.readableDatabase
            .query(DownloadsTable.TABLE_NAME, null, selection, args, null, null, null)
            .use { cursor ->
                val result = ArrayList<T>()
                while (cursor.moveToNext()) result.add(map(cursor))
                result
            }

    private fun Cursor.toDownloadInfo(): DownloadInfo {
        val states = DownloadInfo.State.values()
        val state = getInt(getColumnIndexOrThrow(DownloadsTableBase.STATE))
        val expiresAt = getColumnIndexOrThrow(DownloadsTableBase.EXPIRES_AT).let { if (isNull(it)) null else getLong(it) }
        return DownloadInfo(
            state = states.getOrElse(state) { DownloadInfo.State.ERROR },
            percentsDownloaded = getInt(getColumnIndexOrThrow(DownloadsTableBase.DOWNLOAD_PROGRESS)),
            expiresAt = expiresAt?.takeIf { it > 0 }?.let { Date(it) },
            renewable = getInt(getColumnIndexOrThrow(DownloadsTable.RENEW_FAILED)) == 0
        )
    }
}
