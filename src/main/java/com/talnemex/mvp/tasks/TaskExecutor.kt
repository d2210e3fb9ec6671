package com.talnemex.mvp.tasks

import com.talnemex.mvp.tasks.coroutines.CoroutineTask
import kotlinx.coroutines.CoroutineScope

/**
 * Allows to execute tasks depending on a current state
 * Whether tasks are cancelled depends on state and task strategy
 */
class TaskExecutor {
    enum class State {
        /** Both view tasks and alive tasks can be submitted.
         * View tasks will be cancelled after the state changes - NOT VIEW_ATTACHED
         */
        VIEW_ATTACHED,
        /** Only alive tasks can be submitted
         */
        ALIVE,
        /** No tasks can be submitted, all running tasks are cancelled
         */
        DESTROYED
    }

    /**
     * Both maps are only read or written under lock. A key maps to at most one handle per map.
     */
    private val viewTasks = HashMap<Any, TaskHandle>()
    private val aliveTasks = HashMap<Any, TaskHandle>()

    private var state = State.ALIVE
    private val lock = Any()

    /**
     * The map is copied and cleared under the lock, but handles are cancelled outside it.
     * Completion callbacks that call removeTask then find the key already gone.
     */
    private fun cancelAll(tasks: HashMap<Any, TaskHandle>) {
        val toCancel: List<TaskHandle> = synchronized(lock) {
            ArrayList(tasks.values).also {
                tasks.clear()
            }
        }
        toCancel.forEach { it.cancel() }
    }

    private fun submitTask(task: Task, tasks: HashMap<Any, TaskHandle>) {
        val key = task.key
        synchronized(lock) {
            val needLaunch = when (task.conflictStrategy) {
                ConflictResolvingStrategy.KEEP_LAST -> {
                    // KEEP_LAST cancels the key in both the alive and view maps, not only the
                    // target map.
                    cancelTasks(key)
                    true
                }
                // KEEP_FIRST drops the new task if this map already holds the key.
                ConflictResolvingStrategy.KEEP_FIRST -> !tasks.containsKey(key)
            }

            if (needLaunch) {
                var handle: TaskHandle? = null
                // execute may call onFinished before it returns, for example in CoroutineTask's
                // blocking mode. The flag keeps an already finished handle out of the map.
                var isFinished = false
                val newHandle = task.execute {
                    synchronized(lock) {
                        isFinished = true
                        // Remove the finished task only if it is still the one stored for the key
                        handle?.let { removeTask(key, tasks, it) }
                    }
                }
                if (!isFinished) {
                    tasks[key] = newHandle
                }
                // Assigned after storing, so a later completion removes only this handle and not a
                // newer task with the same key.
                handle = newHandle
            }
        }
    }

    /**
     * With handle null the entry is removed unconditionally. It returns whatever was stored, even
     * when the handles differ and nothing was removed.
     */
    private fun removeTask(
        key: Any,
        tasksMap: HashMap<Any, TaskHandle>,
        handle: TaskHandle? = null
    ): TaskHandle? =
        synchronized(lock) {
            val toCancel = tasksMap[key]
            if (toCancel != null) {
                if (handle == null || toCancel == handle) tasksMap.remove(key)
            }
            toCancel
        }

    /**
     * Cancels all tasks with the same key
     * @param key the key of tasks to cancel
     */
    fun cancelTasks(key: Any) {
        removeTask(key, aliveTasks)?.cancel()
        removeTask(key, viewTasks)?.cancel()
    }

    /**
     * Submits a task which will be running during alive or view attached states
     * It will be automatically cancelled when the state becomes destroyed
     */
    fun submitAliveTask(
        task: Task
    ) {
        // Submissions after DESTROYED are silently ignored.
        synchronized(lock) {
            if (state != State.DESTROYED) {
                submitTask(task, aliveTasks)
            }
        }
    }

    fun launchAlive(
        key: Any,
        onConflict: ConflictResolvingStrategy,
        block: suspend CoroutineScope.() -> Unit
    ) {
        submitAliveTask(CoroutineTask(key, onConflict, block))
    }

    /**
     * Submits a task which will be running only during view attached state
     * It will be automatically cancelled when the state becomes NOT view attached
     */
    fun submitViewTask(
        task: Task
    ) {
        // Dropped unless the view is attached.
        synchronized(lock) {
            if (state == State.VIEW_ATTACHED) {
                submitTask(task, viewTasks)
            }
        }
    }

    fun launchInView(
        key: Any = Any(),
        onConflict: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST,
        block: suspend CoroutineScope.() -> Unit
    ) {
        submitViewTask(CoroutineTask(key, onConflict, block))
    }

    fun getState() = state

    fun setState(value: State) {
        val changed = synchronized(lock) { (state != value).also { if (it) state = value } }
        if (changed) {
            // Any state other than VIEW_ATTACHED cancels view tasks, including ALIVE.
            if (value != State.VIEW_ATTACHED) cancelAll(viewTasks)
            if (value == State.DESTROYED) cancelAll(aliveTasks)
        }
    }
}
