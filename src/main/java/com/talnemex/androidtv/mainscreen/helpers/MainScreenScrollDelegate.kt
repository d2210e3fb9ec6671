package com.talnemex.androidtv.mainscreen.helpers

/** The main screen's offsets handed to a list page's helpers: the same work as [MainScreenCallbackHelper]. */
typealias MainScreenScrollDelegate = MainScreenCallbackHelper
