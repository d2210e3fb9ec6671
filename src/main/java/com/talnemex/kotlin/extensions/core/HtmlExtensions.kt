package com.talnemex.kotlin.extensions.core

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.util.Linkify
import androidx.core.text.HtmlCompat

/** The HTML as styled text. */
fun String.toSpannedHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** The HTML as styled text whose web addresses, e-mail addresses and phone numbers are links. */
fun String.toLinkifiedSpannableString(): Spannable = SpannableString(toSpannedHtml()).also { Linkify.addLinks(it, Linkify.ALL) }
