/*
 * Hosts one leanback guided step and lets an MVP view drive it through GuidedScreen. onCreate
 * reuses the ScreenStep already in android.R.id.content, or adds a new one as root, and then
 * attaches the view built by createView. The view pushes actions, guidance, selection and dialogs
 * into the activity, which forwards them to the step. The step sends clicks, sub-action clicks and
 * focus back through the activity to the view. Since step is lateinit, no GuidedScreen member may
 * be used before onCreate has set it.
 */
package com.talnemex.leanback.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidedActionsStylist
import androidx.leanback.widget.GuidedInputAction
import androidx.leanback.widget.GuidedProgressAction
import com.talnemex.leanback.utils.guided.DialogParams
import com.talnemex.leanback.utils.guided.GuidanceData
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.leanback.utils.guided.GuidedView
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.MvpPresenter2
import rx.Single

/**
 * An activity showing one guided screen (a leanback guided step) whose actions and guidance its
 * view sets. Clicks, sub-action clicks and focus go to the view; finishing an edit of a
 * GuidedInputAction submits it. An input's error is shown under it, and a GuidedProgressAction
 * is shown as a progress row.
 */
abstract class GuidedScreenActivity2<TPresenter : MvpPresenter2<*>, TView : GuidedView> : AppCompatActivity(), GuidedScreen {

    /**
     * Lazy, so createPresenter is not called while this object is still being constructed. The
     * getters below and onDestroy all share this one MvpLifecycle.
     */
    private val lifecycleDelegate = lazy { MvpLifecycle<TPresenter, TView>(this, createPresenter = { createPresenter() }) }

    protected val presenter: TPresenter?
        get() = lifecycleDelegate.value.presenter

    /**
     * onActionClick and onActionFocus read this through ?., so events that arrive while no view is
     * held are dropped.
     */
    protected val view: TView?
        get() = lifecycleDelegate.value.view

    /**
     * Assigned in onCreate. The fragment manager owns the fragment, and this is only a reference
     * to it.
     */
    private lateinit var step: ScreenStep

    override val activity: FragmentActivity
        get() = this

    // Until the step's views exist the selection is kept and applied when they are created.
    override var selectedAction: GuidedAction?
        get() = step.actions.getOrNull(if (step.view != null) step.selectedActionPosition else step.initialSelection)
        set(value) {
            // An action that is not in the step's list gives -1, and the selection is then left as
            // it was.
            val index = step.actions.indexOf(value)
            if (index >= 0) {
                // step.view is null until the fragment has made its views, so the index goes to
                // initialSelection and ScreenStep.onViewCreated applies it later.
                if (step.view != null) step.selectedActionPosition = index else step.initialSelection = index
            }
        }

    protected abstract fun createPresenter(): TPresenter

    protected abstract fun createView(screen: GuidedScreen): TView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager has already restored the old ScreenStep. It is
        // found and reused, so a second one is not added on top.
        step = supportFragmentManager.findFragmentById(android.R.id.content) as? ScreenStep
            ?: ScreenStep().also { GuidedStepSupportFragment.addAsRoot(this, it, android.R.id.content) }
        // The view is built after step is set, so GuidedScreen calls made while it is being built
        // find step ready.
        lifecycleDelegate.value.attachView(createView(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleDelegate.value.destroy()
    }

    override fun setActions(actions: List<GuidedAction>) {
        // Actions set before the step's views exist stay in the fragment's list, and
        // onCreateActions hands them over.
        step.setActions(actions)
    }

    override fun setGuidance(guidance: GuidanceData) {
        // Kept for onCreateGuidance in case the guidance view is not made yet. showGuidance only
        // updates stylist views that already exist.
        step.guidance = guidance
        step.showGuidance()
    }

    override fun focusAction(action: GuidedAction) {
        selectedAction = action
        // Setting the selection alone does not move focus; focusing the actions list makes the
        // selected row the focused one.
        step.view?.findViewById<View>(androidx.leanback.R.id.guidedactions_list)?.requestFocus()
    }

    override fun showDialog(params: DialogParams): Single<Boolean>? {
        // Null while finishing, so no dialog is built on a closing activity.
        if (isFinishing) return null
        // The dialog is built and shown on subscription, not here. The Single emits once: true for
        // the positive button, false for the negative button or a cancel.
        return Single.create { subscriber ->
            AlertDialog.Builder(this)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveLabel ?: getString(android.R.string.ok)) { _, _ -> subscriber.onSuccess(true) }
                .setNegativeButton(params.negativeLabel ?: getString(android.R.string.cancel)) { _, _ -> subscriber.onSuccess(false) }
                .setOnCancelListener { subscriber.onSuccess(false) }
                .show()
        }
    }

    override fun refreshAction(action: GuidedAction) {
        val index = step.actions.indexOf(action)
        // Only that row rebinds, which runs ScreenActionsStylist.onBindViewHolder again and picks
        // up a changed error or progress state.
        if (index >= 0) step.notifyActionChanged(index)
    }

    private fun onActionClick(action: GuidedAction) {
        view?.onActionClick(action)
    }

    private fun onActionFocus(action: GuidedAction?) {
        view?.onActionFocus(action)
    }

    /** The guided step this activity shows; it reads its content from the activity. */
    class ScreenStep : GuidedStepSupportFragment() {
        internal var guidance: GuidanceData? = null
        /**
         * -1 means no selection is waiting for the view.
         */
        internal var initialSelection = -1

        /**
         * Null when the fragment is detached or has another host, so the callbacks below then do
         * nothing.
         */
        private val screen: GuidedScreenActivity2<*, *>?
            get() = activity as? GuidedScreenActivity2<*, *>

        /**
         * Read only when the guidance view is made; later changes go through showGuidance.
         */
        override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance =
            GuidanceStylist.Guidance(guidance?.title, guidance?.description?.toString(), null, null)

        internal fun showGuidance() {
            guidanceStylist.titleView?.text = guidance?.title
            guidanceStylist.descriptionView?.text = guidance?.description
        }

        /** Keeps the actions the view set before this step was created. */
        override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
            // this.actions is the list setActions left in the fragment; the parameter is the list
            // the fragment is filling.
            actions.addAll(this.actions)
        }

        override fun onCreateActionsStylist(): GuidedActionsStylist = ScreenActionsStylist()

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Applies the selection stored by selectedAction or focusAction before the list
            // existed.
            if (initialSelection >= 0) selectedActionPosition = initialSelection
        }

        override fun onGuidedActionClicked(action: GuidedAction) {
            screen?.onActionClick(action)
        }

        override fun onSubGuidedActionClicked(action: GuidedAction): Boolean {
            screen?.onActionClick(action)
            // Returning true tells leanback to collapse the sub-actions after the click.
            return true
        }

        override fun onGuidedActionFocused(action: GuidedAction?) {
            screen?.onActionFocus(action)
        }

        override fun onGuidedActionEditedAndProceed(action: GuidedAction): Long {
            (action as? GuidedInputAction)?.submit()
            // ACTION_ID_CURRENT keeps the selection on the edited action instead of moving it to
            // the next one.
            return GuidedAction.ACTION_ID_CURRENT
        }
    }

    /** Shows an input's error in its description line and a progress action as a spinning row. */
    private class ScreenActionsStylist : GuidedActionsStylist() {
        override fun getItemViewType(action: GuidedAction): Int =
            if (action is GuidedProgressAction) VIEW_TYPE_PROGRESS else super.getItemViewType(action)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // The parent stylist knows no type 100, so a progress row inflates the default layout
            // and then gets an indeterminate ProgressBar as its first child.
            val holder = super.onCreateViewHolder(parent, if (viewType == VIEW_TYPE_PROGRESS) VIEW_TYPE_DEFAULT else viewType)
            if (viewType == VIEW_TYPE_PROGRESS) {
                (holder.itemView as? ViewGroup)?.addView(ProgressBar(parent.context).apply { isIndeterminate = true }, 0)
            }
            return holder
        }

        override fun onBindViewHolder(vh: ViewHolder, action: GuidedAction) {
            super.onBindViewHolder(vh, action)
            if (action is GuidedProgressAction) {
                vh.titleView?.visibility = View.GONE
                vh.descriptionView?.visibility = View.GONE
            } else if (action is GuidedInputAction) {
                val error = action.error
                // With no error, the description that super bound from the action stays.
                if (error != null) {
                    vh.descriptionView?.text = error
                    vh.descriptionView?.visibility = View.VISIBLE
                }
            }
        }

        companion object {
            /**
             * Differs from VIEW_TYPE_DEFAULT, so progress rows get their own holders and are not
             * reused for plain actions.
             */
            private const val VIEW_TYPE_PROGRESS = 100
        }
    }
}
