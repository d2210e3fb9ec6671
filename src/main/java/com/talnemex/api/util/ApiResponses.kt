package com.talnemex.api.util

import com.talnemex.data.meta.ApiError

/**
 * Body of every answer that has no payload; on a failure it carries the server's errors.
 */
open class BaseServerResponse(val errors: List<ApiError>? = null) {

    fun hasErrors(): Boolean = !errors.isNullOrEmpty()

    fun getErrorsSet(): Set<String> = errors.orEmpty().mapNotNull { it.code }.toSet()
}

/** One object under "data". */
class OneItemResponse<T>(val data: T) : BaseServerResponse()

/** A page of objects under "data", with the paging counts under "meta". */
class ListItemsResponse<T>(val data: List<T> = emptyList(), val meta: Meta? = null) : BaseServerResponse() {
    class Meta(val offset: Int = 0, val limit: Int = 0, val total: Int = 0)
}
