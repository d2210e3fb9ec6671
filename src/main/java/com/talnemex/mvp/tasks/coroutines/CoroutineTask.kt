/*
 * Runs a suspend block as a keyed task with a conflict strategy, either on the calling thread when
 * the shared runBlocking flag is set or as a GlobalScope coroutine, calling onFinished when it
 * ends.
 */
package com.talnemex.mvp.tasks.coroutines

import com.talnemex.mvp.tasks.ConflictResolvingStrategy
import com.talnemex.mvp.tasks.Task
import com.talnemex.mvp.tasks.TaskHandle
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class CoroutineTask(
    override val key: Any,
    override val conflictStrategy: ConflictResolvingStrategy,
    private val block: suspend CoroutineScope.() -> Unit
) : Task {
    companion object {
        var runBlocking = false
    }

    override fun execute(onFinished: () -> Unit): TaskHandle {
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
        return if (runBlocking) {
            // The block and onFinished both finish before the handle is returned, so the handle
            // wraps a fresh Job unrelated to the work.
            runBlocking(exceptionHandler, block)
            onFinished()
            return CoroutineTaskHandle(Job())
        } else {
            // invokeOnCompletion fires on normal end, failure or cancellation alike.
            GlobalScope
                .launch(exceptionHandler, block = block)
                .apply { invokeOnCompletion { onFinished() } }
                .let { CoroutineTaskHandle(it) }
        }
    }
}
