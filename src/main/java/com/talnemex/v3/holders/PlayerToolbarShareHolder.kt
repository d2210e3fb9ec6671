/*
 * Shows the toolbar share action only while the current content has a share message, and hands
 * that message to the router when it is tapped.
 */
package com.talnemex.v3.holders

import com.talnemex.v3.contracts.PlayerScreen.Content
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.PlayerToolbarHolder

class PlayerToolbarShareHolder(toolbar: PlayerToolbarHolder, private val router: Router) {
    /**
     * The click listener reads this at click time, so a tap shares the message from the latest
     * setContent call.
     */
    private var _message: String? = null
    private val menuItem = toolbar.share

    init {
        menuItem.addOnClickListener { _message?.let { router.share(it) } }
    }

    private fun setMessage(value: String?) {
        // An unchanged message skips the visibility update, so repeated calls with the same
        // content leave the menu item alone.
        if (_message != value) {
            _message = value
            menuItem.visible = value != null
        }
    }

    fun setContent(content: Content<*>?) {
        // Channel, movie, event and series content each supply info.share. Any other type or null
        // gives null, which hides the action.
        val message = when (content) {
            is Content.Channel -> content.item.info.share
            is Content.Movie -> content.item.info.share
            is Content.Event -> content.item.info.share
            is Content.Series -> content.item.info.share
            else -> null
        }

        setMessage(message)
    }
}
