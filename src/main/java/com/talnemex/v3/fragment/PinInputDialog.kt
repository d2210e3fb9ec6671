/*
 * A full-screen dialog with no title that holds a PinCodeLayout asking for a PIN. Owners set the
 * listener properties. The layout's input-completed and forgot-PIN events reach them through
 * lambdas that read the property at call time, so a listener assigned later still takes effect.
 */
package com.talnemex.v3.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.talnemex.pininput.PinCodeLayout
import com.talnemex.smartphone.R

class PinInputDialog : DialogFragment() {
    var codeLayout: PinCodeLayout? = null
    var onDismissListener: () -> Unit = {}
    var onInputCompletedListener: (String) -> Unit = {}
    var onForgetPinCodeListener: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Android requires window features to be requested before content is set, so this is done
        // on the newly created dialog.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val root = PinCodeLayout(context)
        val message = getString(R.string.enter_pin_code)
        codeLayout = root.apply {
            setMessage(message)
            setOnInputCompletedListener { onInputCompletedListener(it) }
            setOnForgotPinCodeButtonClickListener { onForgetPinCodeListener() }
        }
        return root
    }

    override fun onDestroyView() {
        // Cleared so the fragment does not keep the destroyed layout; the field is null whenever
        // no view exists.
        codeLayout = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener()
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.let {
            // A transparent background together with MATCH_PARENT lets the PIN layout fill the
            // whole screen instead of a framed dialog box.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
