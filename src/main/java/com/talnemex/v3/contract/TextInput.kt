package com.talnemex.v3.contract

import androidx.annotation.StringRes

/** A text field whose text and error the presenter sets. */
object TextInput {
    interface View {
        fun show()

        fun hide()

        fun showText(text: String?)

        fun showError(error: String?)

        fun showError(@StringRes textRes: Int)
    }

    interface Presenter {
        fun onTextChanged(text: String?)

        fun onEditComplete()
    }
}
