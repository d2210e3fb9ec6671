package com.talnemex.leanback.views.actions

import android.content.Context
import androidx.leanback.widget.GuidedAction
import androidx.leanback.widget.GuidedInputAction

/** The phone (or email) input of a guided screen: its text and error. */
class PhoneInputAction(private val action: GuidedInputAction, private val context: Context) {

    var text: String
        get() = action.title?.toString().orEmpty()
        set(value) {
            action.title = value
            action.editTitle = value
        }

    fun setError(messageRes: Int?) {
        action.setError(messageRes?.let(context::getString))
    }

    fun toAction(): GuidedAction = action
}
