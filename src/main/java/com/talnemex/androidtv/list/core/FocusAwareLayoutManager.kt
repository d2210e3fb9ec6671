package com.talnemex.androidtv.list.core

import android.graphics.Rect

/** A layout manager that decides where focus lands when its list is given focus. */
interface FocusAwareLayoutManager {
    /** True when it has placed focus itself; false leaves it to the list's default. */
    fun onRequestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean
}
