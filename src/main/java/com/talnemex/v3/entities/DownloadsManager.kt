package com.talnemex.v3.entities

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.v3.items.PlayableContent
import rx.Completable

/**
 * Movie downloads for watching offline: a download fetches the movie's stream through the
 * system download manager; which system download belongs to which movie is kept in preferences.
 */
object DownloadsManager {
    private const val PREFERENCES = "movie_downloads"

    private val context: Context get() = TvApplication.appContext

    private val preferences get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private val systemManager get() = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /** Starts downloading the movie; the stream address comes from the Api (access is checked there). */
    @JvmStatic
    fun download(movieId: String, slug: String?): Completable =
        Api().getStream(PlayableContent(movieId, PlayableContent.Type.MOVIE, title = null, slug = slug), false)
            .doOnSuccess { stream ->
                val request = DownloadManager.Request(Uri.parse(stream.url))
                    .setTitle(slug ?: movieId)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                val downloadId = systemManager.enqueue(request)
                preferences.edit().putLong(movieId, downloadId).apply()
            }
            .toCompletable()

    /** Removes the movie's download, finished or not. */
    @JvmStatic
    fun delete(movieId: String): Completable = Completable.fromAction {
        val downloadId = preferences.getLong(movieId, -1L)
        if (downloadId != -1L) {
            systemManager.remove(downloadId)
            preferences.edit().remove(movieId).apply()
        }
    }
}
