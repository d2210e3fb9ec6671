package com.talnemex.utils

import com.talnemex.api.Api
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.pagemanager.PageNavigator
import kotlinx.coroutines.CancellationException
import com.talnemex.lib.R

object CountryAvailabilityUtils {
    /**
     * Runs onAvailable when the service is available in the user's country (or the check is off),
     * else opens the geo restriction page. A failed request counts as unavailable.
     */
    suspend fun checkAvailability(onAvailable: () -> Unit) {
        val checkNeeded = TvApplication.getInstance().resources.getBoolean(R.bool.availability_check_needed)
        val available = !checkNeeded || try {
            Api().checkAvailability().await()
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
        if (available) onAvailable() else PageNavigator.showPage(Page.GEO_RESTRICT)
    }
}
