package com.talnemex.v3.items.params

import java.io.Serializable

/** A search query, optionally limited to a time span (epoch ms), a page at a time. */
data class PaginatedSearchParams(
    val query: String,
    val startDate: Long? = null,
    val endDate: Long? = null,
    val pagination: PaginationParams = PaginationParams()
) : Serializable
