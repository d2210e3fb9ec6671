package com.talnemex.recommendations

import android.content.Context

/**
 * For platforms that take recommendations as notifications rather than home-screen channels:
 * where the recommended items come from and what shows them. Both are null until set up.
 */
class RecommendationServices {

    interface Source {
        suspend fun loadRecommendations(count: Int): List<HomeScreenRecommendationItem>
    }

    interface Notifier {
        fun showNotification(item: HomeScreenRecommendationItem, context: Context)
    }

    private var source: Source? = null
    private var notifier: Notifier? = null

    fun init(source: Source, notifier: Notifier) {
        this.source = source
        this.notifier = notifier
    }

    fun source(): Source? = source

    fun notifier(): Notifier? = notifier

    companion object {
        val instance = RecommendationServices()
    }
}
