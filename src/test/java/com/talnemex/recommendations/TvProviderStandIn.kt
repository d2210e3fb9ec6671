/*
 * Keeps an in-memory content provider for tests, with tables named by the URI's first path segment
 * and rows keyed by ids from one counter shared by every table. Query, update and delete all pick
 * their rows through rowsOf: one row by an id segment, the rows of one channel by a `channel`
 * query parameter, or else the whole table. Selection arguments are ignored. The companion
 * registers the provider under TvContract.AUTHORITY and builds WorkerParameters whose executors
 * run each task at once on the calling thread.
 */
package com.talnemex.recommendations

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.tv.TvContract
import android.net.Uri
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.robolectric.Robolectric
import java.util.UUID
import java.util.concurrent.Executor

/**
 * Stand-in for the platform's TV provider (android.media.tv), which Robolectric lacks: tables of
 * channels, preview programs and Watch Next programs kept in memory, rows addressed as TvContract
 * builds their URIs. Deleting a channel deletes its programs, as the provider does.
 */
class TvProviderStandIn : ContentProvider() {
    val tables = mutableMapOf<String, MutableMap<Long, ContentValues>>()
    /**
     * Shared by all tables and starting at 1, so an id is unique across channels and programs
     * alike.
     */
    private var nextId = 1L

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    /**
     * A table is created empty on first touch; linkedMapOf keeps insertion order, which query,
     * rows and rowIds then follow.
     */
    private fun table(uri: Uri) = tables.getOrPut(uri.pathSegments[0]) { linkedMapOf() }

    private fun rowsOf(uri: Uri): Map<Long, ContentValues> {
        val rows = table(uri)
        // For example "channel/7" yields only row 7, or nothing if no row has that id; a second
        // segment that is not a number throws NumberFormatException.
        if (uri.pathSegments.size > 1) return rows.filterKeys { it == uri.pathSegments[1].toLong() }
        // For example "preview_program?channel=3" keeps the rows whose channel id column holds 3.
        val channel = uri.getQueryParameter("channel") ?: return rows
        return rows.filterValues { it.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) == channel.toLong() }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        table(uri)[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val rows = rowsOf(uri)
        // Without a projection the columns are the union of every matched row's keys plus "_id";
        // an empty match gives a cursor with just "_id" and no rows.
        val columns = projection ?: (rows.values.flatMap { it.keySet() }.toSet() + "_id").toTypedArray()
        return MatrixCursor(columns).apply {
            // "_id" is filled from the map key; a column a row lacks is given null.
            rows.forEach { (id, row) -> addRow(columns.map { if (it == "_id") id else row.get(it) }) }
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val rows = rowsOf(uri)
        // The values are merged into each matched row in place, and the count of matched rows is
        // returned even if nothing changed.
        rows.values.forEach { it.putAll(values) }
        return rows.size
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        // The ids are copied into a list first, so removal does not run while the filtered map is
        // being read, and the same list drives the cascade below.
        val ids = rowsOf(uri).keys.toList()
        ids.forEach { table(uri).remove(it) }
        if (uri.pathSegments[0] == "channel") {
            // Only the preview_program table is swept, dropping rows whose channel id is one of
            // the deleted channels.
            tables["preview_program"]?.values?.removeIf { it.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) in ids }
        }
        return ids.size
    }

    fun rows(name: String): List<ContentValues> = tables[name]?.values?.toList().orEmpty()

    fun rowIds(name: String): List<Long> = tables[name]?.keys?.toList().orEmpty()

    companion object {
        fun install(): TvProviderStandIn = Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContract.AUTHORITY)

        // Runs each task synchronously on the caller's thread, so work and its callbacks finish
        // before the call returns.
        private val direct = Executor { it.run() }

        /** What WorkManager hands a worker it runs, with the given input. */
        fun workerParameters(input: Data = Data.EMPTY) = WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, direct,
            WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } },
            ForegroundUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } }
        )
    }
}
