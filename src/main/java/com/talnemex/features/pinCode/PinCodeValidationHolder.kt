/*
 * Shows the pin prompt that PinCodeValidationHelper asks for as a dialog fragment, found again by
 * one tag, and takes it down when the helper passes null. Each new input replaces any dialog
 * already showing. The dialog hands the entered pin or the cancel to its Input and clears it at
 * once, so one prompt is answered at most once. While the fragment state is saved, no dialog is
 * shown.
 */
package com.talnemex.features.pinCode

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talnemex.leanback.R

/** Shows the pin prompt of a [PinCodeValidationHelper.Input] as a dialog, and hides it for null. */
class PinCodeValidationHolder(
    private val fragmentManager: FragmentManager,
    private val resources: Resources
) {
    /**
     * Lets a repeated bind of the same prompt be ignored. It stays null when no dialog could be
     * shown, so binding that input again later still shows it.
     */
    private var shownInput: PinCodeValidationHelper.Input? = null

    fun bind(input: PinCodeValidationHelper.Input?) {
        if (input === shownInput) return
        shownInput = if (input != null && fragmentManager.isStateSaved) null else input
        (fragmentManager.findFragmentByTag(TAG) as? PinDialog)?.let {
            // Clearing the old dialog's input keeps its buttons, or a later cancel, from answering
            // a prompt that is no longer shown.
            it.input = null
            it.dismissAllowingStateLoss()
        }
        if (input != null && !fragmentManager.isStateSaved) {
            PinDialog().also {
                it.input = input
                it.title = resources.getString(R.string.enter_pin_code)
                it.error = if (input.isWrongPin) resources.getString(R.string.wrong_pin_code) else null
            }.show(fragmentManager, TAG)
        }
    }

    class PinDialog : DialogFragment() {
        var input: PinCodeValidationHelper.Input? = null
        var title: String? = null
        var error: String? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val field = EditText(requireContext()).apply {
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                this.error = this@PinDialog.error
            }
            return AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(field)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    input?.also { input = null }?.onPinEntered?.invoke(field.text.toString())
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    input?.also { input = null }?.onCancel?.invoke()
                }
                .create()
        }

        // A dialog restored after recreation has lost its input: nobody waits for it any more.
        override fun onStart() {
            super.onStart()
            if (input == null) dismissAllowingStateLoss()
        }

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            // Back or a touch outside the dialog cancels the prompt the same way the Cancel button
            // does.
            input?.also { input = null }?.onCancel?.invoke()
        }
    }

    companion object {
        private const val TAG = "pin_code_validation"
    }
}
