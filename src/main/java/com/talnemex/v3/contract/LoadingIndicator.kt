package com.talnemex.v3.contract

/** A loading indicator the presenter shows and hides. */
object LoadingIndicator {
    interface View {
        fun show()

        fun hide()
    }

    interface Presenter
}
