package com.talnemex.api

import java.io.IOException

/** A refusal of the server: its HTTP status and the error codes of its answer. */
open class ApiError(
    val status: Int,
    private val errorCodes: Set<String> = emptySet(),
    cause: Throwable? = null
) : Exception("HTTP $status $errorCodes", cause) {

    fun hasStatusCode(code: Int): Boolean = status == code

    fun hasErrorCode(code: String): Boolean = code in errorCodes

    companion object {
        /** True when [error] is a backend error that carries [code] (e.g. "concurrent_views_limit_reached"). */
        @JvmStatic
        fun hasErrorCode(error: Throwable?, code: String): Boolean = HttpError.hasError(error, code)

        /**
         * The error a request failed with, as an [ApiError], or an [OfflineError] when the server
         * could not be reached; other errors are returned as they are.
         */
        @JvmStatic
        fun from(error: Throwable): Throwable = when (error) {
            is ApiError, is OfflineError -> error
            is HttpError ->
                if (error.status < 0) OfflineError(error)
                else ApiError(error.status, errorCodesOf(error), error)
            is retrofit2.adapter.rxjava.HttpException -> ApiError(error.code(), errorCodesOf(error), error)
            is IOException -> OfflineError(error)
            else -> error.cause?.takeIf { it !== error }?.let { from(it) }?.takeIf { it is ApiError || it is OfflineError } ?: error
        }

        private fun errorCodesOf(error: HttpError): Set<String> =
            runCatching {
                (error.source?.getBodyAs(com.talnemex.api.util.BaseServerResponse::class.java) as? com.talnemex.api.util.BaseServerResponse)
                    ?.getErrorsSet()
            }.getOrNull() ?: emptySet()

        private fun errorCodesOf(error: retrofit2.adapter.rxjava.HttpException): Set<String> =
            runCatching {
                val body = error.response()?.errorBody()?.string() ?: return@runCatching null
                com.google.gson.Gson().fromJson(body, com.talnemex.api.util.BaseServerResponse::class.java)
                    ?.getErrorsSet()
            }.getOrNull() ?: emptySet()
    }
}

/** The server could not be reached. */
class OfflineError(cause: Throwable? = null) : Exception("offline", cause)
