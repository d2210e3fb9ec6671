package com.talnemex.api.util

import java.util.Locale
import java.util.TimeZone

object ApiUtils {
    /** The client parameters sent with the calls that take a query map: a new map each call. */
    @JvmStatic
    fun getDefQuery(): MutableMap<String, String> = hashMapOf(
        "locale" to Locale.getDefault().language,
        "timezone" to TimeZone.getDefault().id
    )
}

/** A query map that starts with the client parameters. */
class ApiQuery : HashMap<String, String>(ApiUtils.getDefQuery())
