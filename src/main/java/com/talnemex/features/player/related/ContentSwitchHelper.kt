package com.talnemex.features.player.related

import com.talnemex.v3.items.WithContentIdentity

/** Switches the player to the related content before or after the current one. */
class ContentSwitchHelper(private val onSwitch: (WithContentIdentity) -> Unit) {
    /** Switches by [direction] (+1 next, -1 previous) from [currentId]; false when there is none. */
    fun switchContent(currentId: String, related: List<WithContentIdentity>, direction: Int): Boolean {
        val index = related.indexOfFirst { it.identity.id == currentId }
        if (index < 0) return false
        val next = related.getOrNull(index + direction) ?: return false
        onSwitch(next)
        return true
    }
}
