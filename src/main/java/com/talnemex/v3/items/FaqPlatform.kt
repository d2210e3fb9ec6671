package com.talnemex.v3.items

import androidx.annotation.StringRes
import com.talnemex.R

/** A platform the FAQ answers are written for, as the API names it. */
enum class FaqPlatform(val id: String, @StringRes val titleRes: Int) {
    ANDROID("android_tv", R.string.faq_platform_android);

    companion object {
        fun parse(id: String?): FaqPlatform? = values().firstOrNull { it.id == id }
    }
}
