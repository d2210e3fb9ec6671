package com.talnemex.libcommonutils.html

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Turns server HTML into styled text. */
object HtmlUtils {
    /** Null for null input. */
    @JvmStatic
    fun fromHtml(html: String?): Spanned? = html?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
}
