package com.talnemex.v3.items.params

import com.talnemex.v3.items.ContentFilters
import java.io.Serializable

/** Channels narrowed by [filter] and, when given, by their ids. */
data class ChannelsParams(
    val filter: ContentFilters = ContentFilters(),
    val ids: List<String>? = null,
    val pagination: PaginationParams = PaginationParams()
) : Serializable
