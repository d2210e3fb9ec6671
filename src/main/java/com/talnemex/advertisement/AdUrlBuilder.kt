package com.talnemex.advertisement

import okhttp3.HttpUrl

/** Builds an ad request URL; null when no ad is to be requested. */
interface AdRequestUrlBuilder {
    fun buildUrl(): HttpUrl?
}

/** The ad request URL for [contentId] from the content's [template] ("{content_id}" stands for the id). */
class AdUrlBuilder(
    private val contentId: String,
    private val template: String,
    private val noVpaidDevice: Boolean
) : AdRequestUrlBuilder {
    override fun buildUrl(): HttpUrl? = HttpUrl.parse(template.replace("{content_id}", contentId))
}

/** The ad request URL for [contentId] against a custom ad server (debug setting). */
class NoAdUrlBuilder(
    private val contentId: String,
    private val noVpaidDevice: Boolean
) : AdRequestUrlBuilder {
    override fun buildUrl(): HttpUrl? = HttpUrl.parse(AdSettings.getInstance().serverPreference.value)
        ?.newBuilder()?.addQueryParameter("content_id", contentId)?.build()
}
