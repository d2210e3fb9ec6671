/*
 * Exposes a countdown to data binding. Each tick sets the seconds left and marks the countdown
 * running. showStopped clears only the running flag, so the last seconds value stays.
 */
package com.talnemex.v3.view

import android.databinding.ObservableBoolean
import android.databinding.ObservableInt
import com.talnemex.v3.contract.CountdownTimer

/** A countdown for binding: the seconds left and whether it runs. */
class CountdownTimerView(viewContext: ViewContext) : ObservableView<CountdownTimer.Presenter>(viewContext), CountdownTimer.View {
    val secondsLeft = ObservableInt()
    val running = ObservableBoolean()

    override fun showSecondsLeft(secondsLeft: Int) {
        this.secondsLeft.set(secondsLeft)
        running.set(true)
    }

    override fun showStopped() {
        running.set(false)
    }
}
