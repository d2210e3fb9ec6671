/*
 * Pairs any value with a millisecond timestamp that defaults to the time the value was
 * constructed.
 */
package com.talnemex.v3.items

data class WithTimestamp<out T>(
    val timestamp: Long = System.currentTimeMillis(),
    val data: T
)
