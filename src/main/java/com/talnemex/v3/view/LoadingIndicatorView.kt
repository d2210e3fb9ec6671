package com.talnemex.v3.view

import android.databinding.ObservableBoolean

/** Whether a bound page is loading. */
class LoadingIndicatorView(viewContext: ViewContext) : ObservableView<Any>(viewContext) {
    val loading = ObservableBoolean(false)
}
