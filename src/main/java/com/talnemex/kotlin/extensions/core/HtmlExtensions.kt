package com.talnemex.kotlin.extensions.core

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.text.util.Linkify
import androidx.core.text.HtmlCompat

/** The HTML as styled text. */
fun String.toSpannedHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * The HTML as styled text whose web addresses, e-mail addresses and phone numbers are links. Linkify drops the links a
 * text holds already, so it runs on a copy, and the addresses it finds outside the HTML's own links are added.
 */
fun String.toLinkifiedSpannableString(): Spannable = SpannableString(toSpannedHtml()).also { text ->
    val found = SpannableString(text).also { Linkify.addLinks(it, Linkify.ALL) }
    found.getSpans(0, found.length, URLSpan::class.java).forEach { link ->
        val start = found.getSpanStart(link)
        val end = found.getSpanEnd(link)
        if (text.getSpans(start, end, URLSpan::class.java).isEmpty()) text.setSpan(link, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
