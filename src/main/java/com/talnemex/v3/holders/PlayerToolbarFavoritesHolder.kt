/*
 * Toggles the toolbar's add-to-favorites and remove-from-favorites actions to match the current
 * content, and forwards their clicks to the constructor callbacks.
 */
package com.talnemex.v3.holders

import com.talnemex.v3.contracts.PlayerScreen.Content
import com.talnemex.widgets.PlayerToolbarHolder

class PlayerToolbarFavoritesHolder(
        private val toolbarHolder: PlayerToolbarHolder,
        addToFavorites: () -> Unit,
        removeFromFavorites: () -> Unit) {

    init {
        toolbarHolder.favoritesAdd.addOnClickListener { addToFavorites() }
        toolbarHolder.favoritesRemove.addOnClickListener { removeFromFavorites() }
    }

    fun renderContent(content: Content<*>?) {
        // Only movies and channels carry a favorite flag. For any other or null content isFavorite
        // is null and both actions are hidden. True shows only remove, and false shows only add.
        val isFavorite = when (content) {
            is Content.Movie -> content.item.isFavorite
            is Content.Channel -> content.item.favorite
            else -> null
        }

        toolbarHolder.favoritesAdd.visible = isFavorite == false
        toolbarHolder.favoritesRemove.visible = isFavorite == true
    }
}
