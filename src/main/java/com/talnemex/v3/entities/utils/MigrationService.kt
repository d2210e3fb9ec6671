package com.talnemex.v3.entities.utils

import android.content.Context
import com.talnemex.app.TvApplication
import rx.Completable
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

/**
 * Brings the app's stored data up to this app version once per upgrade (in the background, on
 * first use) and tells when that is done. Data written by an older version is migrated step by
 * step from its recorded version.
 */
object MigrationService {
    private const val PREFERENCES = "migrations"
    private const val KEY_DATA_VERSION = "data_version"

    /** Versioned steps, applied in order to data older than their version; none needed so far. */
    private val migrations: List<Pair<Long, (Context) -> Unit>> = emptyList()

    private val applied = BehaviorSubject.create(false)

    /** Emits true once the migrations have run (at once if they already have). */
    val areMigrationsAppliedObservable: Observable<Boolean> by lazy {
        Completable.fromAction { applyMigrations() }
            .subscribeOn(Schedulers.io())
            .subscribe({ applied.onNext(true) }, { applied.onNext(true) })
        applied.filter { it }.first()
    }

    private fun applyMigrations() {
        val context = TvApplication.getInstance()
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        @Suppress("DEPRECATION")
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
        val dataVersion = preferences.getLong(KEY_DATA_VERSION, appVersion)
        migrations.filter { (version, _) -> version in (dataVersion + 1)..appVersion }
            .sortedBy { it.first }
            .forEach { (_, migrate) -> migrate(context) }
        preferences.edit().putLong(KEY_DATA_VERSION, appVersion).apply()
    }
}
