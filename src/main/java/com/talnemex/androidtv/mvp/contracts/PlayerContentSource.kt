/*
 * Wraps each kind of playable item the player screen is opened with, and gives each one the
 * non-null id that PlayerContentArgs asks for, taken from the wrapped item.
 */
package com.talnemex.androidtv.mvp.contracts

import com.talnemex.leanback.items.MediaFileItem
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.TrailerItem

/** The kinds of thing the player screen plays, as the screen's "item" extra tells them. */
sealed class PlayerContentSource : PlayerContentArgs {
    data class Content(val identity: ContentIdentity) : PlayerContentSource() {
        override val id: String get() = identity.id
    }

    data class Trailer(val trailer: TrailerItem) : PlayerContentSource() {
        override val id: String get() = trailer.id
    }

    data class MatchHighlight(val highlight: MatchHighlightItem) : PlayerContentSource() {
        override val id: String get() = highlight.id
    }

    data class MediaFile(val file: MediaFileItem) : PlayerContentSource() {
        /**
         * The file's id is turned into text with toString, so this id is a String like the others.
         */
        override val id: String get() = file.id.toString()
    }
}
