/*
 * Reads a JSON-encoded HomeScreenRecommendationItem, a duration and a position from the input data
 * and computes the percent watched. Above 95 the item is removed from Watch Next; otherwise its
 * progress is updated. A missing or unparseable item, a non-positive duration or a negative
 * position fails the work before any change.
 */
package com.talnemex.recommendations.works

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.talnemex.recommendations.HomeScreenRecommendationItem
import com.talnemex.recommendations.WatchNextManager
import com.talnemex.utils.AppLog

class UpdateWatchNextWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val item = runCatching {
            inputData.getString("item_key")?.let { key ->
                Gson().fromJson(key, HomeScreenRecommendationItem::class.java)
            }
        }.getOrNull() ?: return Result.failure()
        val duration = inputData.getInt("duration_key", 0).takeIf { it > 0 } ?: return Result.failure()
        val position = inputData.getInt("position_key", 0).takeIf { it >= 0 } ?: return Result.failure()

        // Integer math truncates. Position 5700 of 6000 gives 95, so the item is updated. Position
        // 5760 gives 96, so it is removed. A position past the duration also exceeds 95 and
        // removes.
        val progress = 100 * position / duration

        AppLog.d(this, "UPDATE_WATCH_NEXT action, progress = $progress")
        // Almost fully watched items leave Watch Next
        if (progress > 95) {
            WatchNextManager.remove(applicationContext, item.id)
        } else {
            WatchNextManager.update(applicationContext, item, duration, position)
        }

        return Result.success()
    }
}
