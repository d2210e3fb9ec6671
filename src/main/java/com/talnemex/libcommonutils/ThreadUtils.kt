package com.talnemex.libcommonutils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/** Runs work on the main (UI) thread. */
object ThreadUtils {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private fun isOnUiThread() = Looper.myLooper() == Looper.getMainLooper()

    /** Queues the runnable on the main thread, even when called from it. */
    @JvmStatic
    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    @JvmStatic
    fun postOnUiThread(runnable: Runnable) = post(runnable)

    /** Queues the runnable on the main thread after the delay. */
    @JvmStatic
    fun postOnUiThread(runnable: Runnable, unit: TimeUnit, delay: Long) {
        handler.postDelayed(runnable, unit.toMillis(delay))
    }

    /** Runs at once when already on the main thread, else queues it there. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (isOnUiThread()) runnable.run() else handler.post(runnable)
    }

    /** Runs the callable on the main thread and waits for its result; null when it fails. */
    @JvmStatic
    fun <T> runOnUiThreadBlockingNoException(callable: Callable<T>): T? {
        if (isOnUiThread()) return try { callable.call() } catch (e: Exception) { null }
        val task = FutureTask(callable)
        handler.post(task)
        return try { task.get() } catch (e: Exception) { null }
    }
}
