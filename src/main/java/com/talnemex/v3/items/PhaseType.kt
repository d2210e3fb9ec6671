package com.talnemex.v3.items

/** The kind of a plan phase: a free trial, a promo price, or the regular (evergreen) price. */
enum class PhaseType(val key: String) {
    TRIAL("trial"),
    PROMO("promo"),
    EVERGREEN("evergreen");

    companion object {
        @JvmStatic
        fun parse(key: String?): PhaseType = values().firstOrNull { it.key == key } ?: EVERGREEN
    }
}
