package com.talnemex.androidtv.utils

import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.v3.items.AlertDialogState

object GuidedStepDialogHelper {

    fun showDialog(holder: GuidedScreenHolder, dialog: AlertDialogState) {
        // Actions are listed negative, neutral, positive. Buttons with null text are dropped, and
        // a null onResult makes clicks do nothing.
        holder.setActions(listOfNotNull(
            dialog.negativeButtonText?.let { GuidedAction.Simple(title = it, onClick = { dialog.onResult?.invoke(AlertDialogState.Result.NEGATIVE) }) },
            dialog.neutralButtonText?.let { GuidedAction.Simple(title = it, onClick = { dialog.onResult?.invoke(AlertDialogState.Result.NEUTRAL) }) },
            dialog.positiveButtonText?.let { GuidedAction.Simple(title = it, onClick = { dialog.onResult?.invoke(AlertDialogState.Result.POSITIVE) }) })
        )
        holder.setContent(dialog.title, title = dialog.message)
    }
}
