/*
 * Serializable paging parameters keyed by pageId; by default offset is 0 and limit is 10.
 */
package com.talnemex.v3.items.params

import java.io.Serializable

data class CollectionsParams(
    val pageId: String,
    val offset: Int = 0,
    val limit: Int = 10
) : Serializable
