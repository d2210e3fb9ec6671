package com.talnemex.v3.contract

/** A button-like command the presenter enables and disables. */
object Command {
    interface View {
        fun enable()

        fun disable()
    }

    interface Presenter {
        fun onClick()
    }
}
