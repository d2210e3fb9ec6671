package com.talnemex.v3.items

import android.content.Context
import com.talnemex.leanback.R

/** The content a profile may watch (its "allowed_content" code): everything, or up to an age rating. */
enum class AgeRestriction(val code: String, val maxAge: Int?) {
    ALL("all", null),
    AGE_18("18", 18),
    AGE_16("16", 16),
    AGE_12("12", 12),
    AGE_6("6", 6),
    AGE_0("0", 0);

    fun toText(context: Context): String? =
        maxAge?.let { context.getString(R.string.age_restriction_up_to, it) } ?: context.getString(R.string.age_restriction_all)

    companion object {
        fun fromCode(code: String?): AgeRestriction? = values().firstOrNull { it.code == code }
    }
}
