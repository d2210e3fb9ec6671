/*
 * Describes an alert dialog: a required message, an optional title, and optional positive and
 * negative buttons with callbacks.
 */
package com.talnemex.v3.items

data class AlertDialogState(
        val title: String? = null,
        val message: String,
        val positiveButtonText: String? = null,
        val onPositiveButtonClick: (() -> Unit)? = null,
        val negativeButtonText: String? = null,
        val onNegativeButtonClick: (() -> Unit)? = null
)
