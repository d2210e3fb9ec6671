/*
 * Serializable paging parameters with filters; by default the filters use default ContentFilters,
 * offset is 0 and limit is 30.
 */
package com.talnemex.v3.items.params

import com.talnemex.v3.items.ContentFilters

import java.io.Serializable

data class VodParams(
    val filters: ContentFilters = ContentFilters(),
    val offset: Int = 0,
    val limit: Int = 30
) : Serializable
