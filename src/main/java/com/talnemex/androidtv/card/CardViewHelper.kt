package com.talnemex.androidtv.card

import android.view.View

/** Makes a view a card of a TV list: one that the remote's focus can land on. */
class CardViewHelper(view: View) {
    init {
        view.isFocusable = true
    }
}
