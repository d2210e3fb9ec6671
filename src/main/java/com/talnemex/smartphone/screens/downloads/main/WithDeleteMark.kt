/*
 * Pairs a list item with its delete-selection state under the item's own id. from gives null when
 * there is no marked set, and otherwise gives set membership.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.difflist.WithId

data class WithDeleteMark<out T : WithId>(val item: T, val markedToDelete: Boolean?) : WithId {
    companion object {
        fun <T : WithId> from(item: T, markedIds: Set<String>?) = WithDeleteMark(
                item,
                markedIds?.contains(item.id)
        )
    }

    override val id: String
        get() = item.id
}
