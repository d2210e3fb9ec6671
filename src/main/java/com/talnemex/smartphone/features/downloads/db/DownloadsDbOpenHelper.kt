/*
 * Shared helper that opens the downloaded_content.db SQLite file at version 1; when the file is
 * first created, it builds the downloads table from DownloadsTable's column definitions.
 */
package com.talnemex.smartphone.features.downloads.db

import android.database.sqlite.SQLiteDatabase

import com.talnemex.app.TvApplication

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.createTable

object DownloadsDbOpenHelper : ManagedSQLiteOpenHelper(TvApplication.getInstance(), "downloaded_content.db", version = 1) {

    /**
     * Because of ifNotExists, creation does nothing if the table already exists.
     */
    override fun onCreate(db: SQLiteDatabase) = db.createTable(
        tableName = DownloadsTable.TABLE_NAME,
        ifNotExists = true,
        columns = *DownloadsTable.columnsInitialization.toTypedArray()
    )

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

}
