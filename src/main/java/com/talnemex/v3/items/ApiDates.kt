package com.talnemex.v3.items

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The server writes instants as ISO 8601 in UTC ("2020-01-31T18:00:00Z"); null or unreadable gives null. */
internal fun parseApiDate(value: String?): Date? = value?.let {
    try {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)
    } catch (e: ParseException) {
        null
    }
}
