package com.talnemex.features.geoRestriction

import android.text.Html
import android.text.TextUtils
import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.leanback.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * What the geo-restriction page shows and offers: the texts and switches come from the app's
 * resources, the country from the backend's availability answer (GET /v1/availability.json).
 * Built once per process.
 */
object GeoRestrictionSettingsRepository {
    @Volatile
    private var settings: GeoRestrictionSettings? = null

    suspend fun getSettings(): GeoRestrictionSettings = settings ?: withContext(Dispatchers.IO) {
        // An unknown country (request failed or not reported) leaves it out of the title.
        val countryCode = Api().checkForAvailability()
            .map { it.data?.country }
            .onErrorReturn { null }
            .toBlocking().value()
        val resources = TvApplication.getInstance().resources
        val title = if (countryCode.isNullOrBlank()) {
            resources.getString(R.string.geo_restriction_title_no_country)
        } else {
            val country = Locale("", countryCode).displayCountry.ifBlank { countryCode }
            resources.getString(R.string.geo_restriction_title, "<b>${TextUtils.htmlEncode(country)}</b>")
        }
        GeoRestrictionSettings(
            useFeedback = resources.getBoolean(R.bool.geo_restriction_feedback_enabled),
            allowVipAccess = resources.getBoolean(R.bool.geo_restriction_sign_in_enabled),
            title = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY),
            subtitle = resources.getString(R.string.geo_restriction_subtitle),
            internationalVersionLink = resources.getString(R.string.international_version_url).takeIf { it.isNotBlank() }
        ).also { settings = it }
    }
}
