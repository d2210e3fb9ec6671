package com.talnemex.mvp

import com.talnemex.mvp.tasks.Task
import com.talnemex.mvp.tasks.TaskExecutor
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the current view contract and the tasks of a presenter. View tasks run while a view is
 * attached and are cancelled on detach; alive tasks run until destroy.
 */
abstract class MvpPresenterBase<ViewContract> : MvpPresenterContract<ViewContract> {
    protected val taskExecutor = TaskExecutor()

    protected var currentView: ViewContract? = null
        private set

    protected var isActive: Boolean = true

    /** A presenter whose view is not required runs its view tasks while it lives, with or without a view. */
    private var viewRequired = true

    protected fun setViewRequired(required: Boolean) {
        viewRequired = required
    }

    private fun submitViewTask(task: Task) =
        if (viewRequired) taskExecutor.submitViewTask(task) else taskExecutor.submitAliveTask(task)

    val view: ViewContract?
        @JvmName("view") get() = currentView

    fun getView(): ViewContract? = currentView

    @Suppress("UNCHECKED_CAST")
    override fun attachView(view: Any) {
        if (currentView === view) return
        detach()
        currentView = view as ViewContract
        taskExecutor.setState(TaskExecutor.State.VIEW_ATTACHED)
        onViewAttached()
    }

    fun setView(view: ViewContract?) {
        if (view == null) detach() else attachView(view)
    }

    override fun detach() {
        if (currentView != null) {
            onViewDetached()
            currentView = null
            if (taskExecutor.getState() == TaskExecutor.State.VIEW_ATTACHED) {
                taskExecutor.setState(TaskExecutor.State.ALIVE)
            }
        }
    }

    override fun destroy() {
        if (taskExecutor.getState() == TaskExecutor.State.DESTROYED) return
        detach()
        taskExecutor.setState(TaskExecutor.State.DESTROYED)
        onDestroy()
    }

    protected open fun onViewAttached() {}

    protected open fun onViewDetached() {}

    protected open fun onDestroy() {}

    /** Runs the task while the view stays attached. */
    protected fun runWhileViewAttached(task: Task) = submitViewTask(task)

    protected fun runWhileViewAttached(block: suspend CoroutineScope.() -> Unit) = taskExecutor.launchInView(block = block)

    @JvmName("runTaskWhileViewAttached")
    protected fun Task.runWhileViewAttached() = submitViewTask(this)

    protected fun runTask(task: Task) = submitViewTask(task)

    @JvmName("runThisTask")
    protected fun Task.runTask() = submitViewTask(this)

    protected fun runTaskWhileAttached(task: Task) = submitViewTask(task)

    protected fun addTaskToView(task: Task) = submitViewTask(task)

    protected fun addChildBinding(task: Task) = submitViewTask(task)

    /** Runs the task until the presenter is destroyed. */
    protected fun runWhileAlive(task: Task) = taskExecutor.submitAliveTask(task)

    protected fun addTask(task: Task) = taskExecutor.submitAliveTask(task)
}
