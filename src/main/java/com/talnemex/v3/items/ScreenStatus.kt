package com.talnemex.v3.items

/** What a screen shows: a spinner, its content, the offline notice or an error. */
enum class ScreenStatus { LOADING, CONTENT, OFFLINE, ERROR }
