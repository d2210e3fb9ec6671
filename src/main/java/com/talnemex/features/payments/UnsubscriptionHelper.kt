/*
 * Runs an unsubscribe flow driven by dialogs. A confirmation dialog suspends the flow until the
 * user taps Yes, and then the unsubscribe request is sent. If that request fails with an error
 * that converts to a Popup, a retention dialog is shown instead; confirming it repeats the request
 * with the Confirm action's id. Button callbacks resume the waiting coroutine through a rendezvous
 * Channel, and the shared `job` lets the No and deeplink buttons cancel the flow.
 */
package com.talnemex.features.payments

import android.content.res.Resources
import com.talnemex.leanback.R
import com.talnemex.data.meta.popup.Popup
import com.talnemex.data.meta.popup.PopupAction
import com.talnemex.v3.items.AlertDialogState
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.libcommonutils.html.HtmlUtils
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.interactors.subscriptions.UnsubscribeFromSubscription as UnsubscribeInteractor
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.navigation.Router
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class UnsubscriptionHelper(
    private val resources: Resources,
    private val updateDialogState: (AlertDialogState?) -> Unit,
    private val navigate: ((Router) -> Unit) -> Unit,
) {
    /**
     * The running flow; a new unsubscribe call cancels the previous one first.
     */
    private var job: Job? = null

    private fun cancelPendingRequest() {
        job?.cancel()
        job = null
    }

    private fun dismissDialog() {
        updateDialogState(null)
    }

    private suspend fun showConfirmationDialogAndWait(item: SubscriptionItem) {
        // Rendezvous channel: receive suspends until the Yes callback offers a value.
        val channel = Channel<Unit>()
        try {
            updateDialogState(
                AlertDialogState(
                    message = resources.getString(
                        R.string.unsubscribe_question,
                        item.product.name,
                    ),
                    positiveButtonText = resources.getString(R.string.yes),
                    onPositiveButtonClick = {
                        dismissDialog()
                        channel.offer(Unit)
                    },
                    negativeButtonText = resources.getString(R.string.no),
                    onNegativeButtonClick = {
                        dismissDialog()
                        cancelPendingRequest()
                    },
                ),
            )
            // If No is tapped, the job is cancelled, so this throws and the request is never sent.
            channel.receive()
        } finally {
            // Closes the channel however the wait ends, including cancellation.
            channel.cancel()
        }
    }

    private suspend fun showRetentionDialogAndWaitForConfirmationId(popup: Popup): String {
        // The first Deeplink and first Confirm actions; either may be missing, which leaves that
        // button's text null.
        val deeplink = popup.actions.firstNotNullOfOrNull { it as? PopupAction.Deeplink }
        val confirm = popup.actions.firstNotNullOfOrNull { it as? PopupAction.Confirm }
        val channel = Channel<Unit>()
        try {
            // The dialog shows plain text: the popup's HTML is reduced to its text.
            fun String.withLoadImagesCallback() = HtmlUtils.fromHtml(this)?.toString().orEmpty()
            val dialogState = AlertDialogState(
                message = popup.body.withLoadImagesCallback(),
                title = popup.title.withLoadImagesCallback(),
                positiveButtonText = deeplink?.title,
                onPositiveButtonClick = {
                    dismissDialog()
                    deeplink?.url?.let { url -> navigate { router -> router.openUrl(url) } }
                    cancelPendingRequest()
                },
                negativeButtonText = confirm?.title,
                onNegativeButtonClick = {
                    dismissDialog()
                    channel.offer(Unit)
                },
            )
            updateDialogState(dialogState)
            channel.receive()
            // Falls back to an empty id when the popup has no Confirm action.
            return confirm?.id ?: ""
        } finally {
            channel.cancel()
        }
    }

    suspend fun unsubscribe(item: SubscriptionItem) {
        coroutineScope {
            job?.cancel()
            // Launched inside coroutineScope, so unsubscribe suspends until this job finishes.
            job = launch {
                // Simple confirmation prompt
                showConfirmationDialogAndWait(item)
                // The Rx request is subscribed rather than awaited; only errors that convert to a
                // Popup lead to the retention dialog, and other errors and completion are ignored.
                UnsubscribeInteractor.unsubscribe(item.id)
                    .subscribeBy(
                        onError = { error ->
                            Popup.fromError(error)?.let { popup ->
                                runBlocking {
                                    unsubscribeWithConfirmation(popup, item)
                                }
                            }
                        },
                        onComplete = {},
                    )
            }
            // Clears the dialog whenever the job ends, whether it completed or was cancelled.
            job?.invokeOnCompletion { dismissDialog() }
        }
    }

    private suspend fun unsubscribeWithConfirmation(popup: Popup, item: SubscriptionItem) {
        val id = showRetentionDialogAndWaitForConfirmationId(popup)
        // The second request carries the confirmation id; await suspends until it completes and
        // rethrows its error.
        UnsubscribeInteractor.unsubscribe(item.id, id).toSingleDefault(Unit).await()
    }
}
