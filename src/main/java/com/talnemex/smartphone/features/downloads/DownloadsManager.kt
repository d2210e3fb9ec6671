/*
 * Keeps the downloads for offline watching in the downloads table and runs them. Queue, pause,
 * resume and delete calls change a row's state and then schedule or cancel a run. Each run gets a
 * fresh token in activeRuns, and its copy loop, progress writes, completion and failure all check
 * that the token is still the one held for that id, so a pause, delete or newer run quietly stops
 * an older one. Row updates go through update, which notifies OnDownloadsChanged. Reads map rows
 * to DownloadInfo and DownloadItem, with error kinds kept only in memory. Completed files get a
 * 30-day watch period that refreshExpirationTimeFor renews after an access check.
 */
package com.talnemex.smartphone.features.downloads

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.ConnectivityManager
import com.google.gson.Gson
import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.libcommonutils.managers.StorageMountManager
import com.talnemex.offline.DownloadErrorType
import com.talnemex.offline.DownloadInfo
import com.talnemex.offline.DownloadSize
import com.talnemex.offline.DownloadsManagerBase
import com.talnemex.offline.DownloadsTableBase
import com.talnemex.offline.utils.StorageUtils
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.db.DownloadsDbOpenHelper
import com.talnemex.smartphone.features.downloads.db.DownloadsTable
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadWifiOnlyPreference
import com.talnemex.smartphone.screens.offlineplayer.OfflinePlayerScreenActivity
import com.talnemex.utils.LogTv
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.StreamItem
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads for offline watching, as the downloads table (downloaded_content.db) keeps them: one row per
 * movie or episode with its state, progress and watch period. The files are fetched over HTTP from the content's
 * stream address, one at a time on the manager's download thread (the queue), into the app's folder on the first
 * mounted storage.
 */
object DownloadsManager : DownloadsManagerBase<DownloadItem>() {
    private const val DAY_MS = 24 * 60 * 60 * 1000L
    /** How long a downloaded file may be watched before its period must be renewed. */
    private const val WATCH_PERIOD_MS = 30 * DAY_MS
    /**
     * Copy buffer; a pause or delete is noticed within one such read.
     */
    private const val BUFFER_SIZE = 64 * 1024
    /**
     * Used for both connect and read timeouts; a stall longer than this throws, and schedule turns
     * that into a NETWORK error.
     */
    private const val TIMEOUT_MS = 15_000

    /** The download thread: downloads run one after another, in the order they were queued. */
    private val downloadThread = Executors.newSingleThreadExecutor()

    /** The run that may write each download; a pause or delete takes it away, which stops the run. */
    private val activeRuns = ConcurrentHashMap<String, Any>()

    /** Why each failed download stopped (not kept in the table). */
    private val errors = ConcurrentHashMap<String, DownloadErrorType>()

    /** Downloads are a phone feature: a TV (leanback) device offers none. */
    val featureEnabled: Boolean
        get() = !TvApplication.getInstance().packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    /** The download of the movie or episode with this id, or null when it was never downloaded. */
    suspend fun getDownloadInfo(id: String): DownloadInfo? = withContext(Dispatchers.IO) {
        // Takes the first row with this id, in row-id order.
        query("${DownloadsTableBase.ITEM_ID} = ?", arrayOf(id)) { it.toDownloadInfo() }.firstOrNull()
    }

    /** The downloaded episodes of the series. */
    suspend fun getEpisodes(seriesId: String): List<DownloadItem.Episode> = withContext(Dispatchers.IO) {
        query(
            "${DownloadsTable.SERIES_ID} = ? AND ${DownloadsTable.TYPE} = ?",
            arrayOf(seriesId, DownloadsTable.TYPE_EPISODE.toString())
        ) { it.toDownloadItem() as DownloadItem.Episode }
    }

    /** Every download, in the order they were begun. */
    suspend fun getDownloads(): List<DownloadItem> = withContext(Dispatchers.IO) {
        // A null selection reads all rows, and query orders them by row id, which is insertion
        // order.
        query(null, null) { it.toDownloadItem() }
    }

    /**
     * Like getDownloadInfo but the full item; null when no row has this id.
     */
    suspend fun getDownload(id: String): DownloadItem? = withContext(Dispatchers.IO) {
        query("${DownloadsTableBase.ITEM_ID} = ?", arrayOf(id)) { it.toDownloadItem() }.firstOrNull()
    }

    /** The local file's stream of a completed download that may still be watched, from where watching ended. */
    suspend fun getStreamIfDownloaded(id: String): StreamItem? = withContext(Dispatchers.IO) {
        // Gives null unless the row is completed, not expired, has a path and the file still
        // exists; playback starts at the stored WATCHED_MS, or 0 when none is stored.
        query("${DownloadsTableBase.ITEM_ID} = ?", arrayOf(id)) { cursor ->
            val info = cursor.toDownloadInfo()
            val path = cursor.string(DownloadsTableBase.PATH)
            if (info.state == DownloadInfo.State.COMPLETED && !info.isExpired && path != null && File(path).isFile) {
                StreamItem(url = path, startPosition = cursor.long(DownloadsTableBase.WATCHED_MS) ?: 0)
            } else null
        }.firstOrNull()
    }

    /** Queues the movie's download, or does nothing when it is already downloaded or queued. */
    suspend fun queueOrStartMovieDownload(item: MovieDetailsItem) = queueOrStart(item.id, item.info.downloadable) {
        put(DownloadsTable.TYPE, DownloadsTable.TYPE_MOVIE)
        put(DownloadsTable.TITLE, item.info.name)
        put(DownloadsTable.SUBTITLE, item.info.base.genres.joinToString(", "))
        // The poster is preferred over the content preview; with neither, an empty JSON array is
        // stored and the item has no preview.
        put(DownloadsTable.IMAGES_JSON, Gson().toJson(listOfNotNull(item.info.poster ?: item.playableInfo.content.preview)))
    }

    /** Queues the episode's download, or does nothing when it is already downloaded or queued. */
    suspend fun queueOrStartEpisodeDownload(
        seriesId: String,
        seriesTitle: String?,
        seasonNumber: Int,
        episode: ShortEpisodeItem,
        downloadable: Boolean
    ) = queueOrStart(episode.id, downloadable) {
        put(DownloadsTable.TYPE, DownloadsTable.TYPE_EPISODE)
        put(DownloadsTable.TITLE, episode.name)
        put(DownloadsTable.SERIES_ID, seriesId)
        put(DownloadsTable.SERIES_TITLE, seriesTitle)
        put(DownloadsTable.SEASON_NUMBER, seasonNumber)
        put(DownloadsTable.EPISODE_NUMBER, episode.number)
        put(DownloadsTable.IMAGES_JSON, Gson().toJson(listOfNotNull(episode.preview)))
    }

    /**
     * Inserts the row and starts its run; describe adds the movie or episode columns to the common
     * ones.
     */
    private suspend fun queueOrStart(id: String, downloadable: Boolean, describe: ContentValues.() -> Unit) =
        withContext(Dispatchers.IO) {
            // Content that may not be downloaded only produces an error message; no row is
            // written.
            if (!downloadable) {
                OnDownloadError.onError(TvApplication.getInstance().getString(R.string.content_unavailable))
            } else if (getDownloadInfo(id) == null) {
                // Reached only when no row exists; an existing row in any state, even ERROR or
                // PAUSED, is left as it is.
                val values = ContentValues().apply {
                    put(DownloadsTableBase.ITEM_ID, id)
                    put(DownloadsTableBase.STATE, DownloadInfo.State.WAITING.ordinal)
                    put(DownloadsTableBase.DOWNLOAD_PROGRESS, 0)
                    put(DownloadsTable.RENEW_FAILED, 0)
                    // The width of the quality asked for, which the list reads back as the download's quality.
                    put(DownloadsTableBase.VIDEO_WIDTH, when (DownloadQualityPreference.value) { DownloadQuality.HIGH -> 1280; DownloadQuality.MEDIUM -> 720; DownloadQuality.LOW -> 480 })
                    describe()
                }
                // The row must exist before schedule, because download returns at once when it
                // finds no row.
                DownloadsDbOpenHelper.writableDatabase.insert(DownloadsTable.TABLE_NAME, null, values)
                OnDownloadsChanged.onChanged()
                schedule(id)
            }
        }

    /**
     * Only a waiting or running download pauses. Removing the token stops a running copy at its
     * next check and makes a queued task return at once. fail then does nothing, so the row stays
     * PAUSED.
     */
    suspend fun pauseDownload(id: String) = withContext(Dispatchers.IO) {
        val state = getDownloadInfo(id)?.state
        if (state == DownloadInfo.State.WAITING || state == DownloadInfo.State.IN_PROGRESS) {
            activeRuns.remove(id)
            update(id) { put(DownloadsTableBase.STATE, DownloadInfo.State.PAUSED.ordinal) }
        }
    }

    /** Queues a paused or failed download again; it goes on from where its file ends. */
    suspend fun resumeDownload(id: String) = withContext(Dispatchers.IO) {
        // Clears the remembered error kind and takes a new token; the run asks for the rest of the
        // file with a Range header.
        val state = getDownloadInfo(id)?.state
        if (state == DownloadInfo.State.PAUSED || state == DownloadInfo.State.ERROR) {
            errors.remove(id)
            update(id) { put(DownloadsTableBase.STATE, DownloadInfo.State.WAITING.ordinal) }
            schedule(id)
        }
    }

    /**
     * Deletes one download through the list version.
     */
    suspend fun deleteDownload(id: String) = deleteDownloads(listOf(id))

    /** Stops the downloads and removes them with their files. */
    suspend fun deleteDownloads(ids: List<String>) = withContext(Dispatchers.IO) {
        // The token goes first so a running copy stops. Then the file at the stored path and the
        // row are deleted with direct database calls, so listeners hear once, after the loop.
        ids.forEach { id ->
            activeRuns.remove(id)
            errors.remove(id)
            query("${DownloadsTableBase.ITEM_ID} = ?", arrayOf(id)) { it.string(DownloadsTableBase.PATH) }
                .filterNotNull().forEach { File(it).delete() }
            DownloadsDbOpenHelper.writableDatabase
                .delete(DownloadsTable.TABLE_NAME, "${DownloadsTableBase.ITEM_ID} = ?", arrayOf(id))
        }
        OnDownloadsChanged.onChanged()
    }

    /** Plays the downloaded file in the offline player. */
    fun playDownload(id: String) {
        // The application context is not an activity, so the activity must be started with
        // FLAG_ACTIVITY_NEW_TASK.
        val context = TvApplication.getInstance()
        context.startActivity(
            Intent(context, OfflinePlayerScreenActivity::class.java)
                .putExtra("id", id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** What a tap on a download does: a running one pauses, a paused or failed one goes on, a complete one plays. */
    suspend fun openDownload(id: String) {
        // A null state means no row, and the tap does nothing.
        when (getDownloadInfo(id)?.state) {
            DownloadInfo.State.WAITING, DownloadInfo.State.IN_PROGRESS -> pauseDownload(id)
            DownloadInfo.State.PAUSED, DownloadInfo.State.ERROR -> resumeDownload(id)
            DownloadInfo.State.COMPLETED -> playDownload(id)
            null -> Unit
        }
    }

    /**
     * Same as refreshExpirationTimeFor.
     */
    suspend fun refreshExpirationDate(item: DownloadItem) = refreshExpirationTimeFor(item)

    /** Renews the watch period when the server still gives access to the content; else marks the renewal failed. */
    suspend fun refreshExpirationTimeFor(item: DownloadItem) = withContext(Dispatchers.IO) {
        // Any exception from the access check, for example no network, counts as refused.
        val allowed = runCatching {
            Api().checkIsAccessAllowed(PlayableContent(item.id, item.contentType(), item.name)).toBlocking().value()
        }.getOrDefault(false)
        // Allowed: expiry becomes now plus 30 days and the failed flag is cleared. Refused: only
        // the flag is set and the old expiry stays, so the item stays expired.
        update(item.id) {
            if (allowed) put(DownloadsTableBase.EXPIRES_AT, System.currentTimeMillis() + WATCH_PERIOD_MS)
            put(DownloadsTable.RENEW_FAILED, if (allowed) 0 else 1)
        }
    }

    /** Renews the watch period of the downloads whose period has ended. */
    suspend fun syncDownloads() = getDownloads()
        .filter { it.info.state == DownloadInfo.State.COMPLETED && it.info.isExpired }
        .forEach { refreshExpirationTimeFor(it) }

    /** Queues again the downloads that were running or waiting when the app last stopped. */
    suspend fun restoreDownloads() = getDownloads()
        .filter { it.info.state == DownloadInfo.State.WAITING || it.info.state == DownloadInfo.State.IN_PROGRESS }
        .filter { !activeRuns.containsKey(it.id) }
        .forEach {
            // Rows left IN_PROGRESS by a stopped process go back to WAITING until their run
            // starts. Ids that already hold a token in this process were filtered out above, so
            // they are not queued twice.
            update(it.id) { put(DownloadsTableBase.STATE, DownloadInfo.State.WAITING.ordinal) }
            schedule(it.id)
        }

    /**
     * Saves where watching stopped; getStreamIfDownloaded starts playback there.
     */
    override fun handleWatchCompleted(id: String, positionMs: Int) {
        update(id) { put(DownloadsTableBase.WATCHED_MS, positionMs) }
    }

    /**
     * A new token replaces any older one, which makes an older run stop at its next check.
     * Anything download throws, such as a timeout or an IO error, becomes a NETWORK failure of
     * this run.
     */
    private fun schedule(id: String) {
        val run = Any()
        activeRuns[id] = run
        downloadThread.execute { runCatching { download(id, run) }.onFailure { fail(id, run, DownloadErrorType.NETWORK, it) } }
    }

    /** The bytes the downloaded files take on each storage, by the storage's path. */
    fun getUsedBytesByStorage(): Map<String, Long> = StorageMountManager.getInstance().storages
        .associateWith { storage -> File(storage, "downloads").listFiles()?.sumOf { it.length() } ?: 0L }

    /**
     * activeNetworkInfo and TYPE_WIFI are deprecated platform APIs. No active network gives null,
     * which counts as not on Wi-Fi.
     */
    @Suppress("DEPRECATION")
    private fun isOnWifi() = (TvApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI

    /**
     * Identity comparison: only the exact token object handed to this run matches.
     */
    private fun isActive(id: String, run: Any) = activeRuns[id] === run

    private fun download(id: String, run: Any) {
        // The download was paused, deleted or rescheduled while queued.
        if (!isActive(id, run)) return
        // The row was deleted meanwhile; return quietly.
        val item = query("${DownloadsTableBase.ITEM_ID} = ?", arrayOf(id)) { it.toDownloadItem() }.firstOrNull() ?: return
        update(id) { put(DownloadsTableBase.STATE, DownloadInfo.State.IN_PROGRESS.ordinal) }

        // The stream address is fetched on each run, so a resumed download asks again; failing
        // here is CONTENT_UNAVAILABLE.
        val stream = runCatching {
            Api().getStream(PlayableContent(id, item.contentType(), item.name), false).toBlocking().value()
        }.getOrElse { return fail(id, run, DownloadErrorType.CONTENT_UNAVAILABLE, it) }

        // Checked after the stream request, before any bytes are fetched.
        if (DownloadWifiOnlyPreference.value && !isOnWifi()) return fail(id, run, DownloadErrorType.NETWORK, "not on Wi-Fi")

        val storages = StorageMountManager.getInstance().storages
        val oldPath = query("${DownloadsTableBase.ITEM_ID} = ?", arrayOf(id)) { it.string(DownloadsTableBase.PATH) }.firstOrNull()
        // A partial file on storage that is no longer mounted is not restarted on other storage.
        if (oldPath != null && storages.none { oldPath.startsWith(it) }) {
            return fail(id, run, DownloadErrorType.MEDIA_UNMOUNTED, null)
        }
        // New files go to the first mounted storage; with none mounted the download fails.
        val storage = storages.firstOrNull() ?: return fail(id, run, DownloadErrorType.MEDIA_UNMOUNTED, null)
        // Reusing the stored path lets a resume append to the same file; otherwise the file is
        // downloads/<id>.media, and the folder is created if needed.
        val file = oldPath?.let { File(it) } ?: File(File(storage, "downloads").apply { mkdirs() }, "$id.media")

        val connection = URL(stream.url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            val have = if (file.isFile) file.length() else 0L
            // For example, 10485760 bytes already on disk sends "Range: bytes=10485760-".
            if (have > 0) connection.setRequestProperty("Range", "bytes=$have-")
            val code = connection.responseCode
            // Any non-2xx answer ends the run as a NETWORK error.
            if (code !in 200..299) return fail(id, run, DownloadErrorType.NETWORK, "HTTP $code from ${stream.url}")
            // Only 206 means the server honoured the range. With a 200 the whole body comes again,
            // offset is 0, and the file is rewritten, because FileOutputStream appends only when
            // offset > 0.
            val offset = if (code == HttpURLConnection.HTTP_PARTIAL) have else 0L
            // contentLengthLong is the length of the body being sent, so the total adds the bytes
            // already held.
            val total = offset + connection.contentLengthLong
            // Compares only the bytes still to come with the free space on that storage.
            if (total - offset > StorageUtils.getStorageAvailableBytes(storage)) {
                return fail(id, run, DownloadErrorType.NOT_ENOUGH_SPACE, null)
            }
            // The path and size are stored before copying, so a later run finds the partial file.
            update(id) {
                put(DownloadsTableBase.PATH, file.absolutePath)
                put(DownloadsTableBase.SIZE, total)
            }

            var done = offset
            // -1 makes the first computed percentage always differ, so it is written.
            var percent = -1
            connection.inputStream.use { input ->
                FileOutputStream(file, offset > 0).use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    // The token is checked before each read, so a pause or delete ends the loop
                    // and leaves the partial file for a resume.
                    while (isActive(id, run)) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // For example, 50 MB done of 200 MB gives 25. A zero or unknown total
                        // reports 0.
                        val newPercent = if (total > 0) (done * 100 / total).toInt() else 0
                        // A row is written only when the percentage changes, and not after the run
                        // lost its token, so a paused row does not get progress written after the
                        // pause.
                        if (newPercent != percent && isActive(id, run)) {
                            percent = newPercent
                            update(id) { put(DownloadsTableBase.DOWNLOAD_PROGRESS, newPercent) }
                        }
                    }
                }
            }
            // A loop that ended because the token was taken does not mark the download complete.
            if (isActive(id, run)) {
                // Removes the token only if it is still this run's.
                activeRuns.remove(id, run)
                update(id) {
                    put(DownloadsTableBase.STATE, DownloadInfo.State.COMPLETED.ordinal)
                    put(DownloadsTableBase.DOWNLOAD_PROGRESS, 100)
                    put(DownloadsTableBase.EXPIRES_AT, System.currentTimeMillis() + WATCH_PERIOD_MS)
                }
            }
        } finally {
            // Runs on the early returns too, so the connection is closed whatever the outcome.
            connection.disconnect()
        }
    }

    /**
     * Logs every failure. Only the run that still holds the token records the error kind and sets
     * ERROR; a paused, deleted or replaced download keeps its state.
     */
    private fun fail(id: String, run: Any, type: DownloadErrorType, cause: Any?) {
        LogTv.e(this, "download $id failed: $type $cause")
        if (!activeRuns.remove(id, run)) return
        errors[id] = type
        update(id) { put(DownloadsTableBase.STATE, DownloadInfo.State.ERROR.ordinal) }
    }

    /**
     * Each call notifies OnDownloadsChanged, including each progress step.
     */
    private fun update(id: String, values: ContentValues.() -> Unit) {
        DownloadsDbOpenHelper.writableDatabase.update(
            DownloadsTable.TABLE_NAME, ContentValues().apply(values), "${DownloadsTableBase.ITEM_ID} = ?", arrayOf(id)
        )
        OnDownloadsChanged.onChanged()
    }

    /**
     * Anything that is not an Episode is looked up as a movie.
     */
    private fun DownloadItem.contentType() =
        if (this is DownloadItem.Episode) PlayableContent.Type.EPISODE else PlayableContent.Type.MOVIE

    /**
     * Rows come ordered by row id, and the cursor is closed after map has run on each row.
     */
    private fun <T> query(selection: String?, args: Array<String>?, map: (Cursor) -> T): List<T> =
        DownloadsDbOpenHelper.readableDatabase
            .query(DownloadsTable.TABLE_NAME, null, selection, args, null, null, DownloadsTableBase.ROW_ID)
            .use { cursor ->
                val result = ArrayList<T>()
                while (cursor.moveToNext()) result.add(map(cursor))
                result
            }

    /**
     * Null columns read as null instead of 0 or an empty value.
     */
    private fun Cursor.string(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }
    private fun Cursor.long(column: String): Long? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }

    private fun Cursor.toDownloadInfo(): DownloadInfo {
        val states = DownloadInfo.State.values()
        // A stored state beyond the enum's range reads as ERROR.
        val state = states.getOrElse(getInt(getColumnIndexOrThrow(DownloadsTableBase.STATE))) { DownloadInfo.State.ERROR }
        val id = getString(getColumnIndexOrThrow(DownloadsTableBase.ITEM_ID))
        // An expiry of 0 or none means no watch period. The error kind comes from the in-memory
        // map, so after a restart an ERROR row has none.
        return DownloadInfo(
            state = state,
            percentsDownloaded = getInt(getColumnIndexOrThrow(DownloadsTableBase.DOWNLOAD_PROGRESS)),
            expiresAt = long(DownloadsTableBase.EXPIRES_AT)?.takeIf { it > 0 }?.let { Date(it) },
            renewable = getInt(getColumnIndexOrThrow(DownloadsTable.RENEW_FAILED)) == 0,
            size = long(DownloadsTableBase.SIZE)?.let { DownloadSize.fromBytes(it) },
            errorType = if (state == DownloadInfo.State.ERROR) errors[id] else null
        )
    }

    private fun Cursor.toDownloadItem(): DownloadItem {
        val info = toDownloadInfo()
        val id = getString(getColumnIndexOrThrow(DownloadsTableBase.ITEM_ID))
        // Only the first stored image is used; with no JSON the preview is null.
        val preview = string(DownloadsTable.IMAGES_JSON)?.let { Gson().fromJson(it, Array<Image>::class.java).firstOrNull() }
        val width = long(DownloadsTableBase.VIDEO_WIDTH)?.takeIf { it > 0 }
        // Reads back the width queueOrStart stored: 1280 gives HIGH, 720 MEDIUM, 480 LOW; no width
        // gives no quality.
        val quality = width?.let { if (it >= 1280) DownloadQuality.HIGH else if (it >= 720) DownloadQuality.MEDIUM else DownloadQuality.LOW }
        // Rounds up: 1.5 days left gives 2. A past expiry gives 0 or less, which is raised to 0.
        val days = info.expiresAt?.let { ((it.time - System.currentTimeMillis() + DAY_MS - 1) / DAY_MS).toInt().coerceAtLeast(0) }
        val renewFailed = !info.renewable
        val name = string(DownloadsTable.TITLE).orEmpty()
        // Any type other than episode builds a Movie.
        return if (long(DownloadsTable.TYPE) == DownloadsTable.TYPE_EPISODE) {
            DownloadItem.Episode(
                id = id,
                info = info,
                seriesId = string(DownloadsTable.SERIES_ID).orEmpty(),
                name = name,
                seriesTitle = string(DownloadsTable.SERIES_TITLE),
                seasonNumber = long(DownloadsTable.SEASON_NUMBER)?.toInt() ?: 0,
                episodeNumber = long(DownloadsTable.EPISODE_NUMBER)?.toInt() ?: 0,
                preview = preview,
                quality = quality,
                remainedDaysRoundUp = days,
                renewFailed = renewFailed
            )
        } else {
            DownloadItem.Movie(id, info, name, string(DownloadsTable.SUBTITLE), preview, quality, days, renewFailed)
        }
    }
}
