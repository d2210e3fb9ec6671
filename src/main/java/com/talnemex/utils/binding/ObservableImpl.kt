package com.talnemex.utils.binding

import android.databinding.Observable

class ObservableImpl(val onChanged: (propertyId: Int) -> Unit, val timeoutMs: Long = 0) : Observable.OnPropertyChangedCallback() {
    var lastChangeCall: Long = 0

    // Changes arriving within timeoutMs of the last handled one are ignored
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        // The comparison is strict, so even with timeoutMs 0 a second change in the same
        // millisecond is dropped.
        if (lastChangeCall + timeoutMs < System.currentTimeMillis()) {
            onChanged(propertyId)
            lastChangeCall = System.currentTimeMillis()
        }
    }
}
