package com.talnemex.app

/** Intent actions that screens check. */
object Const {
    /** The channel details page as the router opens it (not its stub): its details offer the bookmark. */
    const val ACTION_SEE_ALL = Page.CHANNEL_DETAILS
}
