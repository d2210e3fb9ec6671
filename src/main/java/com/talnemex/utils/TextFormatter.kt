package com.talnemex.utils

import androidx.core.text.HtmlCompat

/** Texts such as descriptions come from the server as HTML (see RecommendationApi): shown styled, trimmed. */
object TextFormatter {
    @JvmStatic fun format(text: String?): CharSequence =
        if (text.isNullOrEmpty()) "" else HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).trim()
}
