package com.talnemex.androidtv.flow

/** A screen that runs a flow of steps and can be told to end it as a whole. */
interface FlowHost {
    fun finishFlow()
}
