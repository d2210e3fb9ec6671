package com.talnemex.androidtv.guided

import androidx.fragment.app.FragmentManager

/** Shows a question or message as a guided dialog over the current screen. */
class GuidedDialogHelper(private val fragmentManager: FragmentManager) {
    fun showDialog(
        title: String?,
        message: CharSequence? = null,
        subtitle: String? = null,
        actions: List<GuidedAction>
    ) {
        // A dialog cannot be added once the state is saved; it is dropped then.
        if (fragmentManager.isStateSaved) return
        GuidedDialogFragment(title, message, subtitle, actions).show(fragmentManager, TAG)
    }

    private companion object {
        const val TAG = "guided_dialog"
    }
}
