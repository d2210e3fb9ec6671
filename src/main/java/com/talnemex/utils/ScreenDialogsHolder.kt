package com.talnemex.utils

import android.app.Dialog
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The dialogs a screen shows: a new dialog replaces the one shown, and the dialog shown is
 * dismissed when the screen is destroyed, so none outlives its window.
 */
class ScreenDialogsHolder(
    val context: Context,
    lifecycleOwner: LifecycleOwner
) {
    private var shown: Dialog? = null

    init {
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismiss()
        })
    }

    fun show(dialog: Dialog) {
        dismiss()
        shown = dialog
        dialog.show()
    }

    fun dismiss() {
        shown?.takeIf { it.isShowing }?.dismiss()
        shown = null
    }
}
