package com.talnemex.v3.view

import android.databinding.ObservableBoolean

/** Whether a bound page is offline. */
class ConnectionView(viewContext: ViewContext) : ObservableView<Any>(viewContext) {
    val offline = ObservableBoolean(false)
}
