package com.talnemex.v3.items.params

import java.io.Serializable

/** Items fetched by their ids, a page at a time. */
data class PaginatedByIdsParams(val ids: List<String>, val pagination: PaginationParams = PaginationParams()) : Serializable
