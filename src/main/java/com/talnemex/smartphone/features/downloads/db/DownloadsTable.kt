/*
 * Names the Downloads table's columns and their SQL types, adding download-specific columns after
 * those from DownloadsTableBase. The helper creates the table from columnsInitialization, while
 * columns holds the same names without types.
 */
package com.talnemex.smartphone.features.downloads.db

import com.talnemex.offline.DownloadsTableBase

import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.SqlType
import org.jetbrains.anko.db.TEXT

object DownloadsTable {
    const val TABLE_NAME = "Downloads"

    const val TITLE = "title"
    const val SUBTITLE = "subtitle"

    const val SERIES_ID = "seriesId"
    const val SERIES_TITLE = "seriesTitle"

    const val SEASON_NUMBER = "seasonNumber"
    const val EPISODE_NUMBER = "episodeNumber"

    const val IMAGES_JSON = "imagesJson"

    const val TYPE = "type"
    /**
     * These values go in the INTEGER TYPE column and tell an episode row from a movie row.
     */
    const val TYPE_EPISODE = 1L
    const val TYPE_MOVIE = 2L

    const val ALLOWED_DRMS = "allowed_drms"
    const val DRM = "drm"
    const val PROTOCOL = "protocol"

    const val RENEW_FAILED = "renew_failed"

    val columns: List<String> = DownloadsTableBase.baseColumnsList + listOf(
        TITLE,
        SUBTITLE,
        SERIES_ID,
        SERIES_TITLE,
        SEASON_NUMBER,
        EPISODE_NUMBER,
        IMAGES_JSON,
        TYPE,
        ALLOWED_DRMS,
        DRM,
        PROTOCOL,
        RENEW_FAILED
    )

    /**
     * The order differs from columns, since IMAGES_JSON comes before SERIES_ID, which only changes
     * column order in the created table. Both lists add the same twelve names.
     */
    val columnsInitialization: List<Pair<String, SqlType>> = DownloadsTableBase.baseColumnsInitialization + listOf(
        TITLE to TEXT,
        SUBTITLE to TEXT,
        IMAGES_JSON to TEXT,
        SERIES_ID to TEXT,
        SERIES_TITLE to TEXT,
        SEASON_NUMBER to INTEGER,
        EPISODE_NUMBER to INTEGER,
        TYPE to INTEGER,
        ALLOWED_DRMS to TEXT,
        DRM to TEXT,
        PROTOCOL to TEXT,
        RENEW_FAILED to INTEGER
    )
}
