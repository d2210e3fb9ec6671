package com.talnemex.v3.contract

/** A countdown shown in whole seconds. */
object CountdownTimer {
    interface View {
        fun showSecondsLeft(secondsLeft: Int)

        fun showStopped()
    }

    interface Presenter
}
