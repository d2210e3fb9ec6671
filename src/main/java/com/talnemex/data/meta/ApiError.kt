package com.talnemex.data.meta

/** One entry of the "errors" list of a failed answer. */
class ApiError(val code: String? = null, val title: String? = null)
