package com.talnemex.v3.items

import androidx.annotation.StringRes
import com.talnemex.R

/** A section of the FAQ, as the API names it. */
enum class FaqSection(val id: String, @StringRes val titleRes: Int) {
    ACCOUNT("account", R.string.faq_section_account),
    PAYMENTS("payments", R.string.faq_section_payments),
    OTHER("other", R.string.faq_section_other);

    companion object {
        /** Null for a section the app does not know. */
        fun parse(id: String?): FaqSection? = values().firstOrNull { it.id == id }

        /** A section the app does not know is shown as "other". */
        fun fromName(name: String?): FaqSection = parse(name) ?: OTHER
    }
}
