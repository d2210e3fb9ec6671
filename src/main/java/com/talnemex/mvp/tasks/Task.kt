package com.talnemex.mvp.tasks

/** Which task survives when a task is submitted under a key that is already running. */
enum class ConflictResolvingStrategy {
    KEEP_FIRST,
    KEEP_LAST
}

/** A unit of work a presenter runs through its TaskExecutor. */
interface Task {
    val key: Any
    val conflictStrategy: ConflictResolvingStrategy

    /** Starts the work; onFinished is called once it ends by itself (not when cancelled). */
    fun execute(onFinished: () -> Unit): TaskHandle
}

/** Stops a running task. */
interface TaskHandle {
    fun cancel()
}
