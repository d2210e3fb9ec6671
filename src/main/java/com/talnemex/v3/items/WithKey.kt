package com.talnemex.v3.items

/** A value sent to the server under a fixed key. */
interface WithKey {
    fun getKey(): String
}
