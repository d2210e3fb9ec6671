package com.talnemex.mvvm.fields

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A field of one-off events (open a dialog, ...): each value sent is handed to an observer once,
 * and not again when the view is recreated and observes anew.
 */
class EventField<T> {
    private class Event<T>(val value: T) {
        var handled = false
    }

    private val data = MutableLiveData<Event<T>>()

    /** Must be called on the main thread. */
    fun send(value: T) {
        data.value = Event(value)
    }

    fun observeEvent(owner: LifecycleOwner, observer: Observer<in T>) {
        data.observe(owner, Observer { event ->
            if (event != null && !event.handled) {
                event.handled = true
                observer.onChanged(event.value)
            }
        })
    }
}
