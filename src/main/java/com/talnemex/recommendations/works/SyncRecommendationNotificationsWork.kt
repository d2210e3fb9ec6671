/*
 * A coroutine WorkManager job that calls loadRecommendations(3) on the current source and shows a
 * notification for each returned item through the notifier. Any throwable while loading or
 * notifying fails the work.
 */
package com.talnemex.recommendations.works

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.talnemex.recommendations.RecommendationServices
import com.talnemex.utils.Log

internal class SyncRecommendationNotificationsWork(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        runCatching {
            RecommendationServices.instance
                .source()
                ?.loadRecommendations(3)?.map {
                    RecommendationServices.instance.notifier()?.showNotification(it, applicationContext)
                }
        }.onFailure {
            Log.error(this, it) { "has failed with exception" }
            // This return leaves doWork from inside the lambda, which works because runCatching
            // and onFailure are inline.
            return Result.failure()
        }

        return runCatching {
            Log.info(this, "completed successfully")
            Result.success()
        }.getOrElse {
            Log.error(this, it) { "has failed with exception" }
            Result.failure()
        }
    }
}
