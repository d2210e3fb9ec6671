package com.talnemex.api

/** Reads the backend's error codes from a failed call. */
object ApiError {
    /** True when [error] is a backend error that carries [code] (e.g. "concurrent_views_limit_reached"). */
    @JvmStatic
    fun hasErrorCode(error: Throwable?, code: String): Boolean = HttpError.hasError(error, code)
}
