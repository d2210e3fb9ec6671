/*
 * Connects one presenter and one view to a LifecycleOwner's events. The observer and the public
 * setView, clearView and setHidden calls all end in updateAttachment. It attaches the current view
 * when shouldAttach holds and detaches it otherwise, and isViewAttached keeps either call from
 * firing twice in a row. The presenter is built by the factory on the first attach, and tasks
 * queued through withPresenter before then run on it at that moment. ON_DESTROY destroys the
 * presenter and removes the observer.
 */
package com.talnemex.mvp

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Class for managing lifecycle of MVP component
 * Lifecycle order:
 * setView -> clearView
 * The presenter is created when the view is attached for the first time
 */
class MvpLifecycle<Presenter : MvpPresenterContract<*>, View> private constructor(
        private val owner: LifecycleOwner,
        private val presenterFactory: () -> Presenter,
        private val retainPresenter: Boolean = true
) {
    /**
     * Null unless the owner implements MvpHost; in that case pause never sets blocked.
     */
    private val host = owner as? MvpHost
    private var resumed: Boolean = false
    private var hidden: Boolean = false
    private var isViewAttached: Boolean = false
    /**
     * Set only by pause when the host reports itself blocked; while it is set, updateAttachment
     * changes nothing, so the view stays attached through the pause until stop or resume clears
     * it.
     */
    private var blocked: Boolean = false

    var presenter: Presenter? = null
        private set
    var view: View? = null
        private set

    private val pendingTasks = ArrayList<Presenter.() -> Unit>()

    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> resume()
            Lifecycle.Event.ON_PAUSE -> pause()
            Lifecycle.Event.ON_STOP -> stop()
            // Releases the presenter and stops observing.
            Lifecycle.Event.ON_DESTROY -> {
                destroy()
                unobserve()
            }
            Lifecycle.Event.ON_CREATE -> Unit
            Lifecycle.Event.ON_START -> Unit
            Lifecycle.Event.ON_ANY -> Unit
        }
    }

    init {
        owner.lifecycle.addObserver(observer)
    }

    constructor(
            activity: FragmentActivity,
            key: String = "default_presenter",
            createPresenter: () -> Presenter
    ) : this(activity, { createPresenter() })

    /**
     * Queued tasks run in insertion order, after the new presenter is stored and before attachView
     * reaches it.
     */
    private fun getOrCreatePresenter(): Presenter = presenter ?: presenterFactory().also {
        presenter = it
        pendingTasks.forEach { task -> task(it) }
        pendingTasks.clear()
    }

    /**
     * For example, with retainPresenter true, a paused owner yields false and the view is
     * detached; with it false, a visible view stays attached whether or not the owner is resumed.
     */
    private fun shouldAttach(): Boolean = (resumed || !retainPresenter) && !hidden && view != null

    private fun resume() {
        resumed = true
        blocked = false
        updateAttachment()
        blocked = false
    }

    private fun pause() {
        resumed = false
        blocked = host?.isBlocked() == true
        updateAttachment()
    }

    private fun stop() {
        blocked = false
        updateAttachment()
    }

    private fun updateAttachment() {
        if (!blocked) {
            when {
                shouldAttach() -> attachView()
                else -> detachView()
            }
        }
    }

    private fun attachView() {
        if (!isViewAttached) {
            view?.let {
                isViewAttached = true
                getOrCreatePresenter().attachView(it)
            }
        }
    }

    private fun detachView() {
        if (isViewAttached) {
            isViewAttached = false
            presenter?.detach()
        }
    }

    private fun unobserve() {
        owner.lifecycle.removeObserver(observer)
    }

    /**
     * Runs the task at once if the presenter exists; otherwise keeps it until getOrCreatePresenter
     * builds one.
     */
    fun withPresenter(task: Presenter.() -> Unit) {
        presenter?.task() ?: pendingTasks.add(task)
    }

    fun runOnPresenter(task: Presenter.() -> Unit) = withPresenter(task)

    fun attachView(view: View) = setView(view)

    fun onCreate(view: View) = setView(view)

    fun onViewCreated(view: View) = setView(view)

    fun onDestroy() = destroy()

    /**
     * Drops the view and releases the presenter; the lifecycle is not used afterwards.
     */
    fun destroy() {
        // clearView runs first, so the presenter is detached before it is destroyed; a presenter
        // that was never created is not built here.
        clearView()
        presenter?.destroy()
    }

    fun setHidden(hidden: Boolean) {
        // Repeating the current value skips recomputing the attachment.
        if (this.hidden != hidden) {
            this.hidden = hidden
            updateAttachment()
        }
    }

    /**
     * Detaching first means a replaced view, or the same view passed again, is detached before the
     * new one may be attached.
     */
    fun setView(view: View) {
        detachView()
        this.view = view
        updateAttachment()
    }

    fun clearView() {
        detachView()
        view = null
    }

    companion object {
        /**
         * retainPresenter is passed through; false keeps the view attached while the activity is
         * paused or stopped.
         */
        fun <Presenter : MvpPresenterContract<*>, View> withActivityLifecycle(
                activity: FragmentActivity,
                key: Any = "default_presenter",
                retainPresenter: Boolean = true,
                createPresenter: () -> Presenter
        ): MvpLifecycle<Presenter, View> = MvpLifecycle(activity, { createPresenter() }, retainPresenter)

        /**
         * An MvpHost activity decides whether the presenter is retained.
         */
        fun <Presenter : MvpPresenterContract<*>, View> create(
                activity: FragmentActivity,
                key: Any = "default_presenter",
                createPresenter: () -> Presenter
        ): MvpLifecycle<Presenter, View> = withActivityLifecycle(activity, key,
                (activity as? MvpHost)?.retainsPresenter() ?: true, createPresenter)

        /**
         * Uses the default retainPresenter of true, so a fragment's view is attached only while it
         * is resumed and not hidden.
         */
        fun <Presenter : MvpPresenterContract<*>, View> withFragmentLifecycle(
                fragment: Fragment,
                key: Any = "default_presenter",
                createPresenter: () -> Presenter
        ): MvpLifecycle<Presenter, View> = MvpLifecycle(fragment, { createPresenter() })
    }
}
