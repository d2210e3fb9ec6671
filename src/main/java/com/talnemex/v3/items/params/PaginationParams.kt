package com.talnemex.v3.items.params

import java.io.Serializable

/** One page of a list: [size] items from page number [page] (0 = first). */
data class PaginationParams(val page: Int = 0, val size: Int = 30) : Serializable {
    val offset: Int get() = page * size

    fun next() = copy(page = page + 1)
}
