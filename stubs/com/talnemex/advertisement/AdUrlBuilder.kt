package com.talnemex.advertisement

import okhttp3.HttpUrl

/*
 * STAND-IN for an outside service: the VAST ad server. The real builders fill the content's ad
 * URL template with the VAST query (AdVastUrlProvider) and the ad web player calls that server.
 * There is no ad server here, so both builders build no URL: the ad interactor then reports
 * "no ad" (AdState.NoAd) and the content plays at once.
 */

/** Builds an ad request URL; null when no ad is to be requested. */
interface AdRequestUrlBuilder {
    fun buildUrl(): HttpUrl?
}

/** The ad request URL for [contentId] from the content's [template]. */
class AdUrlBuilder(
    private val contentId: String,
    private val template: String,
    private val noVpaidDevice: Boolean
) : AdRequestUrlBuilder {
    override fun buildUrl(): HttpUrl? = null
}

/** The ad request URL for [contentId] against a custom ad server (debug setting). */
class NoAdUrlBuilder(
    private val contentId: String,
    private val noVpaidDevice: Boolean
) : AdRequestUrlBuilder {
    override fun buildUrl(): HttpUrl? = null
}
