package com.talnemex.features.player.related

import java.io.Serializable

/** What the player's related content is picked from; Empty when the player was opened alone. */
sealed class RelatedContentContext : Serializable {
    object Empty : RelatedContentContext() {
        private fun readResolve(): Any = Empty
    }
}
