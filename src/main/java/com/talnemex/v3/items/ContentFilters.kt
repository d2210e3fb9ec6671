package com.talnemex.v3.items

import java.io.Serializable

/** The filters a content list is narrowed by; an empty set means "any". */
data class ContentFilters(
    val languageIds: Set<String> = emptySet(),
    val countryIds: Set<String> = emptySet(),
    val genreIds: Set<String> = emptySet()
) : Serializable {
    val isEmpty: Boolean get() = languageIds.isEmpty() && countryIds.isEmpty() && genreIds.isEmpty()
}
