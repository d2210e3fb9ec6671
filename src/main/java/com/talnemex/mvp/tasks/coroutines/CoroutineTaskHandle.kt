/*
 * Lets a TaskHandle stop a coroutine task by cancelling its Job.
 */
package com.talnemex.mvp.tasks.coroutines

import com.talnemex.mvp.tasks.TaskHandle
import kotlinx.coroutines.Job

class CoroutineTaskHandle(private val job: Job) : TaskHandle {
    override fun cancel() = job.cancel()
}
