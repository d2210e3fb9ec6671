package com.talnemex.mvvm.fields

import androidx.lifecycle.Observer

/** An observer of a view model's field that hands each new value to [onChanged]. */
class FieldObserver<T>(private val onChanged: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) = onChanged.invoke(value)
}
