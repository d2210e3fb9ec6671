package com.talnemex.v3.utils

import com.talnemex.app.TvApplication
import com.talnemex.lib.R

/** Builds the text the share button sends: the content's name and its address on the web site. */
object ContentSharingHelper {
    @JvmStatic
    fun channelMessage(slug: String, name: String): String =
        "$name ${TvApplication.getInstance().getString(R.string.web_url)}channels/$slug"

    /** A movie's or series' text: [section] is its part of the web site ("movies", "series"). */
    @JvmStatic
    fun vodMessage(section: String, slug: String, name: String): String =
        "$name ${TvApplication.getInstance().getString(R.string.web_url)}$section/$slug"
}
