/*
 * Shows a full-screen, untitled dialog around a PinCodeLayout and forwards its input-completed and
 * forgot-PIN events, plus dismissal, to replaceable callback properties. The layout reference is
 * exposed only while the fragment's view exists.
 */
package com.talnemex.leanback.fragment

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.talnemex.leanback.R
import com.talnemex.pininput.PinCodeLayout

class PinInputDialogDeprecated : DialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null before the view is created
     * and after it is destroyed.
     */
    var pinCodeLayout: PinCodeLayout? = null
        private set

    /**
     * Every callback defaults to a no-op, so events fire safely even when a callback has not been
     * assigned.
     */
    var onDismissListener: () -> Unit = {}

    var onInputCompletedListener: (String) -> Unit = {}
    var onForgetPinCodeListener: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before content is added, which is why this is done
        // here and not after the view is attached.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return PinCodeLayout(inflater.context).apply {
            setMessage(getString(R.string.enter_pin_code))
            // The lambdas read the property when the event fires, so a callback assigned after the
            // view is created still takes effect.
            setOnInputCompletedListener { onInputCompletedListener(it) }
            setOnForgotPinCodeButtonClickListener { onForgetPinCodeListener() }
            pinCodeLayout = this
        }
    }

    override fun onDestroyView() {
        pinCodeLayout = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Runs after the base dismissal logic on every dismissal, whatever caused it.
        onDismissListener()
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Applied after super.onStart() shows the dialog, which overrides the default
                // window size so the layout fills the screen over a transparent background.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }
}
