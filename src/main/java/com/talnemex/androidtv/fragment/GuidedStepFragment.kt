package com.talnemex.androidtv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnemex.androidtv.flow.FlowHost
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.androidtv.utils.GuidedStepDialogHelper
import com.talnemex.features.payments.PurchaseHelper
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.pinCode.PinCodeValidationHolder
import com.talnemex.leanback.R
import com.talnemex.utils.Log
import com.talnemex.v3.items.AlertDialogState
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.navigation.RouterImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * One step of the payment flow on a guided screen: a title, a description and a list of actions.
 * Work runs in [scope], cancelled with the view. Closing ends the whole flow.
 */
abstract class GuidedStepFragment : Fragment() {
    protected lateinit var holder: GuidedScreenHolder
        private set
    protected lateinit var scope: CoroutineScope
        private set
    protected val router: Router by lazy { RouterImpl(requireActivity()) }

    private var pinCodeValidationHolder: PinCodeValidationHolder? = null
    private var shownActions: List<GuidedAction> = emptyList()

    /** Pays through the flow's steps (sign-in, pin, acceptance, payment page), asking in this step's screen. */
    protected val purchaseHelper: PurchaseHelper by lazy {
        PurchaseHelper(
            resources,
            PinCodeValidationHelper(onReady = { pinCodeValidationHolder?.bind(it) }, onCancel = {}),
            updateDialogState = ::showDialog,
            navigate = { it(router) }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.guided_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scope = MainScope()
        pinCodeValidationHolder = PinCodeValidationHolder(childFragmentManager, resources)
        holder = GuidedScreenHolder(view.findViewById(R.id.root), onClose = { finishFlow() })
        holder.setActions(listOf(GuidedAction.Empty))
        onStepCreated(arguments ?: Bundle())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scope.cancel()
        pinCodeValidationHolder = null
    }

    /** Fills the screen for the step's [args] (the extras of the intent that opened it). */
    protected abstract fun onStepCreated(args: Bundle)

    protected fun setActions(actions: List<GuidedAction>) {
        shownActions = actions
        holder.setActions(actions)
    }

    /** Runs [block] in [scope]; a failure is shown as the step's message instead of its actions. */
    protected fun launchStep(block: suspend CoroutineScope.() -> Unit) {
        scope.launch {
            try {
                block()
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Log.logVerbose(this@GuidedStepFragment) { "payment step failed: $e" }
                setActions(listOf(GuidedAction.Label(getString(R.string.error))))
            }
        }
    }

    /** A dialog replaces the actions until it is answered; null brings the actions back. */
    private fun showDialog(state: AlertDialogState?) {
        if (state != null) GuidedStepDialogHelper.showDialog(holder, state)
        else holder.setActions(shownActions)
    }

    protected fun finishFlow() {
        (activity as? FlowHost)?.finishFlow() ?: activity?.finish()
    }
}
