/*
 * Defines the column names and SQLite types shared by downloads tables, built with Anko's db
 * helpers. One list names the data columns and a second pairs every column with its type for table
 * creation.
 */
package com.talnemex.offline

import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.SqlType
import org.jetbrains.anko.db.TEXT

object DownloadsTableBase {
    const val ROW_ID = "id"
    const val ITEM_ID = "item_id"
    const val STATE = "state"
    const val PATH = "path"
    const val DOWNLOAD_PROGRESS = "download_progress"
    const val SIZE = "size"
    const val EXPIRES_AT = "expiresAt"
    const val STREAM_EXPIRES_AT = "streamExpiresAt"
    const val WATCHED_MS = "watched_ms"
    const val VIDEO_WIDTH = "video_width"

    /**
     * Leaves out ROW_ID, because the database assigns that value itself, so these are the columns
     * a caller fills.
     */
    val baseColumnsList: List<String> = listOf(
        ITEM_ID,
        STATE,
        PATH,
        DOWNLOAD_PROGRESS,
        SIZE,
        EXPIRES_AT,
        STREAM_EXPIRES_AT,
        WATCHED_MS,
        VIDEO_WIDTH
    )

    /**
     * Lists ROW_ID first, as an autoincrementing integer primary key. ITEM_ID and PATH are TEXT
     * and every other column is INTEGER.
     */
    val baseColumnsInitialization: List<Pair<String, SqlType>> = listOf(
        ROW_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
        ITEM_ID to TEXT,
        STATE to INTEGER,
        PATH to TEXT,
        DOWNLOAD_PROGRESS to INTEGER,
        SIZE to INTEGER,
        EXPIRES_AT to INTEGER,
        STREAM_EXPIRES_AT to INTEGER,
        WATCHED_MS to INTEGER,
        VIDEO_WIDTH to INTEGER
    )
}
