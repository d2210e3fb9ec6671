package com.talnemex.utils

import android.content.Context
import android.os.Bundle
import com.talnemex.app.Page
import com.talnemex.app.TvApplication

/**
 * Keeps the username typed into a registration form while its screen is away, so that sign-in,
 * opened when the registration is cancelled, starts with it.
 */
object InputHelper {
    private const val PREFS = "input_helper"
    private const val DRAFT_USERNAME = "draft_username"

    private val prefs get() = TvApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun handleViewStopped(username: String) = saveDraft(username)

    fun handleViewDestroyed(username: String) = saveDraft(username)

    /** The registration is left: sign-in opens with the typed username. */
    fun handleCancel() {
        Navigator.navigate(Page.SIGN_IN, Bundle().apply { putString("phone", getDraftUsername()) })
    }

    fun getDraftUsername(): String? = prefs.getString(DRAFT_USERNAME, null)

    private fun saveDraft(username: String) {
        prefs.edit().putString(DRAFT_USERNAME, username.takeIf { it.isNotBlank() }).apply()
    }
}
