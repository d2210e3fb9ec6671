/*
 * Refreshes stored program items whose end time has already passed. For each active, recommended
 * item it loads the EPG events for its internalId, picks the one airing now and writes it back
 * through updateProgram. A failure while picking or writing clears that item's events and is
 * logged, and the loop moves on. Any other error fails the whole work.
 */
package com.talnemex.recommendations.works

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.talnemex.recommendations.EpgEventsRepository
import com.talnemex.recommendations.RecommendationsStorage
import com.talnemex.utils.Log

class UpdateEpgWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {
    override fun doWork(): Result {
        return runCatching {
            // The current time is read again in the filter and in every event check, so the
            // reference moment drifts slightly over the run.
            RecommendationsStorage.loadProgramItems(applicationContext)
                .filter { it.isActive && it.isRecommended && it.endTimeMs < System.currentTimeMillis() }
                .forEach {
                    // loadEvents sits outside the inner try, so an exception here reaches the
                    // outer runCatching and stops the remaining items with failure.
                    val events = EpgEventsRepository.loadEvents(applicationContext, it.internalId())
                    try {
                        // Pick the event that is on air right now
                        events.firstOrNull { ev ->
                            ev.startAt.time < System.currentTimeMillis() && ev.endAt.time > System.currentTimeMillis()
                        }
                            ?.let { ev ->
                                Log.debug(this) {
                                    "update event internalId = ${it.internalId()} name = ${ev.name}"
                                }
                                RecommendationsStorage.updateProgram(
                                    channelId = it.channelId(),
                                    id = it.programId(),
                                    internalId = it.internalId(),
                                    image = "",
                                    event = ev
                                )
                            }
                    } catch (e: Exception) {
                        // Drops this item's stored events before logging, then continues with the
                        // next item.
                        EpgEventsRepository.clear(applicationContext, it.internalId())
                        Log.exception(this, e)
                    }
                }
            Log.info(this, "completed successfully")
            Result.success()
        }.getOrElse {
            Log.error(this, it) { "has failed with exception" }
            Result.failure()
        }
    }
}
