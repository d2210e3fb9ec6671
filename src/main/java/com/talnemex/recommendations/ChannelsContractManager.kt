package com.talnemex.recommendations

import android.content.Context
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.gson.Gson
import com.talnemex.app.TvApplication
import com.talnemex.recommendations.works.ClearWatchNextWorker
import com.talnemex.recommendations.works.SyncRecommendationChannelsWorker
import com.talnemex.recommendations.works.SyncRecommendationNotificationsWork
import com.talnemex.recommendations.works.UpdateEpgWorker
import com.talnemex.recommendations.works.UpdateWatchNextWorker
import java.util.concurrent.TimeUnit

/**
 * Starts the recommendation works with WorkManager: the sync of the home-screen channels (with the
 * periodic move of channel programs to the event on air), or of the recommendation notifications
 * where the platform takes only those, and the Watch Next updates.
 */
object ChannelsContractManager {
    private const val SYNC_CHANNELS = "sync_recommendation_channels"
    private const val SYNC_NOTIFICATIONS = "sync_recommendation_notifications"
    private const val UPDATE_EPG = "update_recommendation_epg"
    private const val UPDATE_EPG_MINUTES = 15L

    /** Whether this device shows the app's recommendations, as channels or as notifications. */
    val isSupported: Boolean
        get() = ChannelsManager.isEnabled() || ChannelsManager.isNotificationsOnly()

    fun startInit() {
        val workManager = workManager(TvApplication.appContext)
        val online = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        if (ChannelsManager.isNotificationsOnly()) {
            workManager.enqueueUniqueWork(
                SYNC_NOTIFICATIONS, ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(SyncRecommendationNotificationsWork::class.java).setConstraints(online).build()
            )
            return
        }
        workManager.enqueueUniqueWork(
            SYNC_CHANNELS, ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(SyncRecommendationChannelsWorker::class.java).setConstraints(online).build()
        )
        workManager.enqueueUniquePeriodicWork(
            UPDATE_EPG, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(UpdateEpgWorker::class.java, UPDATE_EPG_MINUTES, TimeUnit.MINUTES).build()
        )
    }

    /** Records how far the item was watched (ms) in Watch Next. */
    fun updateWatchNext(context: Context, item: HomeScreenRecommendationItem, durationMs: Int, positionMs: Int) {
        val data = watchNextData(item, durationMs, positionMs)
        workManager(context).enqueue(OneTimeWorkRequest.Builder(UpdateWatchNextWorker::class.java).setInputData(data).build())
    }

    /** UpdateWatchNextWorker's input: the item (as JSON), its duration and the position reached (ms). */
    fun watchNextData(item: HomeScreenRecommendationItem, durationMs: Int, positionMs: Int): Data = Data.Builder()
        .putString("item_key", Gson().toJson(item))
        .putInt("duration_key", durationMs)
        .putInt("position_key", positionMs)
        .build()

    fun clearWatchNext(context: Context) {
        workManager(context).enqueue(OneTimeWorkRequest.Builder(ClearWatchNextWorker::class.java).build())
    }

    /**
     * WorkManager initialises itself from its startup provider in the merged manifest; where that
     * provider is missing it is initialised here with the default configuration.
     */
    private fun workManager(context: Context): WorkManager = try {
        WorkManager.getInstance(context)
    } catch (e: IllegalStateException) {
        WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
        WorkManager.getInstance(context)
    }
}
