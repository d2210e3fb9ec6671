package com.talnemex.app

/** Intent actions shared by screens that are not page ids. */
object Const {
    /** A channel opened from a "see all" list: its details offer the bookmark. */
    const val ACTION_SEE_ALL = "com.talnemex.action.SEE_ALL"
}
