package com.talnemex.libcommonutils

/** Runs a task later on the main thread (ThreadUtils.post). */
object TaskRunner {
    fun post(task: () -> Unit) = ThreadUtils.post(Runnable(task))
}
