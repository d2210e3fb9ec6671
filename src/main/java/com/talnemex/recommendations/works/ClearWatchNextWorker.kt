/*
 * A WorkManager job that calls WatchNextManager.clear and reports success. On any throwable it
 * logs the error and reports failure instead.
 */
package com.talnemex.recommendations.works

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.talnemex.recommendations.WatchNextManager
import com.talnemex.utils.Log

class ClearWatchNextWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {
    override fun doWork(): Result {
        // runCatching turns any throwable from clear into Result.failure, so WorkManager does not
        // retry this run.
        return runCatching {
            WatchNextManager.clear(applicationContext)
            Log.info(this, "completed successfully")
            Result.success()
        }.getOrElse {
            Log.error(this, it) { "has failed with exception" }
            Result.failure()
        }
    }
}
