package com.talnemex.phoneformat

import android.content.Context

/** Checks of typed phone numbers. */
class PhoneFormatHelper(@Suppress("unused") private val context: Context) {
    private val phoneChars = Regex("\\+?[\\d\\s()-]+")

    /** Only phone characters, and as many digits as a full international number may have. */
    fun isPossiblePhone(phone: String?): Boolean {
        val text = phone?.trim().orEmpty()
        return phoneChars.matches(text) && text.count { it.isDigit() } in MIN_DIGITS..MAX_DIGITS
    }

    companion object {
        private const val MIN_DIGITS = 7
        private const val MAX_DIGITS = 15
    }
}
