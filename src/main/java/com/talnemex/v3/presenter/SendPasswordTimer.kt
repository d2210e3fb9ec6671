package com.talnemex.v3.presenter

/** Counts down until another password may be sent. */
class SendPasswordTimer(listener: Listener) : CountdownTimerPresenter(listener) {

    interface Listener : CountdownTimerPresenter.OnTimerListener

    /** True while no countdown runs. */
    val isIdle: Boolean
        get() = isStopped

    fun setDuration(millis: Int) {
        setOffsetFromNow(millis)
    }
}
