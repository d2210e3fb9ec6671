package com.talnemex.v3.items

import com.talnemex.difflist.Diffable

/** A horizontal row of cards in a vertical list; [id] tells rows apart. */
data class RowItem(val items: List<Any>, override val id: String) : Diffable

/** The row of the account's profiles. */
data class ProfileRowItem(val profiles: List<ProfileItem>) : Diffable {
    override val id: String get() = "profilesRow"
}
