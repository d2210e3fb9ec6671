package com.talnemex.utils

import java.util.concurrent.atomic.AtomicInteger

/** Held while some screen plays full-size, so previews must not start; each lock is released by one unlock. */
object PlaybackLock {
    private val holders = AtomicInteger()

    fun lock() {
        holders.incrementAndGet()
    }

    fun unlock() {
        holders.updateAndGet { if (it > 0) it - 1 else 0 }
    }

    fun isLocked(): Boolean = holders.get() > 0
}
