/*
 * Looks up the names of plans that conflict with a subscription plan, caching the lookup per plan
 * id. GetPlanConflicts delegates to a single ConflictPlansCache, which keeps one RxSingleCache per
 * id in a concurrent map and fetches through PlanConflictsApi. clearCache empties that map, so the
 * next lookup for any id builds a new cache and fetches again.
 */
package com.talnemex.features.products

import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.items.PaymentPlan
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import rx.Single
import java.util.concurrent.ConcurrentHashMap

class GetPlanConflicts {
    private val conflictPlansCache = ConflictPlansCache()

    suspend fun getConflictingPlanNames(plan: PaymentPlan): List<String> = coroutineScope {
        val conflictProductNames = async {
            // Only subscription plans are checked; any other plan gives an empty list and makes no
            // request.
            if (plan is PaymentPlan.SubscriptionPlan) {
                val planIds = conflictPlansCache.getConflicts(plan.id).await()
                planIds
            } else emptyList<String>()
        }
        conflictProductNames.await()
    }

    fun getConflictPlansCache() = conflictPlansCache

    fun clearCache() = conflictPlansCache.clear()

    class ConflictPlansCache {
        private val cacheMap = ConcurrentHashMap<String, RxSingleCache<List<String>>>()
        private fun fetchConflicts(id: String) = PlanConflictsApi.instance.fetchConflicts(id)

        fun clear() {
            cacheMap.clear()
        }

        fun getConflicts(id: String): Single<List<String>> {
            // getOrPut creates an id's cache only when the id has no entry yet, and passes it a
            // timeout of 60000 ms.
            val cache = cacheMap.getOrPut(id) {
                RxSingleCache(
                    true,
                    timeout = 60000L,
                    getter = { fetchConflicts(id) }
                )
            }
            return cache.get()
        }
    }
}
