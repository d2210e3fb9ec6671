package com.talnemex.androidtv.utils

import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.v3.items.AlertDialogState

object GuidedStepDialogHelper {

    fun showDialog(holder: GuidedScreenHolder, dialog: AlertDialogState) {
        // Actions are listed negative, then positive. Buttons with null text are dropped, and
        // a null click handler makes clicks do nothing.
        holder.setActions(listOfNotNull(
            dialog.negativeButtonText?.let { GuidedAction.Simple(title = it, onClick = { dialog.onNegativeButtonClick?.invoke() }) },
            dialog.positiveButtonText?.let { GuidedAction.Simple(title = it, onClick = { dialog.onPositiveButtonClick?.invoke() }) })
        )
        holder.setContent(title = dialog.title, description = dialog.message)
    }
}
