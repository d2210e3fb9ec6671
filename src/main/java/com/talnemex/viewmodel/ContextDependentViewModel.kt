package com.talnemex.viewmodel

import android.databinding.BaseObservable
import android.os.Bundle

/** A bindable view model of a screen: it registers itself with the screen's context, which hands it the lifecycle events it implements. */
abstract class ContextDependentViewModel(val context: ViewModelContextDeprecated) : BaseObservable() {
    init {
        @Suppress("LeakingThis")
        context.registerDependency(this)
    }

    protected fun getString(resId: Int): String = context.viewContext.getString(resId)

    interface LifecycleDependent {
        fun onPause()
        fun onResume()
    }

    interface StateSavable {
        fun saveInstanceState(outState: Bundle)
        fun restoreInstanceState(state: Bundle)
    }
}
