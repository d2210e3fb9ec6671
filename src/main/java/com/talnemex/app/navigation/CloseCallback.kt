package com.talnemex.app.navigation

/** A screen that knows how to close itself (ending its flow, with its transition). */
interface CloseCallback {
    fun close()
}
