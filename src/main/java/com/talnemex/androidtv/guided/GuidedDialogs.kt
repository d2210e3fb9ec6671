package com.talnemex.androidtv.guided

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** The dialogs of a guided screen, one at a time: a new one replaces the one shown. */
class GuidedDialogs(private val fragmentManager: FragmentManager) {
    private var shown: DialogFragment? = null

    fun showActions(title: String?, description: CharSequence?, actions: List<GuidedAction>) =
        show(GuidedDialogFragment(title, description, null, actions))

    fun show(dialog: DialogFragment) {
        // A dialog cannot be added once the state is saved; it is dropped then.
        if (fragmentManager.isStateSaved) return
        close()
        shown = dialog
        dialog.show(fragmentManager, TAG)
    }

    fun close() {
        shown?.takeIf { it.isAdded || it.fragmentManager != null }?.dismissAllowingStateLoss()
        shown = null
    }

    private companion object {
        const val TAG = "guided_dialogs"
    }
}
