/*
 * Maps a profile's gender between its API code and its shown text.
 */
package com.talnemex.v3.items

import android.content.Context
import com.talnemex.leanback.R

/** A profile's gender, by its API code. */
enum class Gender(val code: String) {
    MALE("male"),
    FEMALE("female");

    fun toText(context: Context): String? = context.getString(if (this == MALE) R.string.male else R.string.female)

    companion object {
        // An unknown or null code gives null, not a default.
        fun fromCode(code: String?): Gender? = values().firstOrNull { it.code == code }
    }
}
