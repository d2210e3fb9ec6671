package com.talnemex.libfeedback

import android.net.Uri

/** Builds the address of the feedback form from the template the config gives. */
object FeedbackHelper {
    /**
     * Fills the template's {hash} and {storefront} placeholders (URL-encoded); a template without
     * them gets both as query parameters instead.
     */
    @JvmStatic
    fun getFeedbackURL(template: String, hash: String, storefront: String?): String {
        val sf = storefront.orEmpty()
        if (template.contains("{hash}") || template.contains("{storefront}")) {
            return template.replace("{hash}", Uri.encode(hash)).replace("{storefront}", Uri.encode(sf))
        }
        return Uri.parse(template).buildUpon()
            .appendQueryParameter("hash", hash)
            .appendQueryParameter("storefront", sf)
            .build().toString()
    }
}
