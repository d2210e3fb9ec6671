/*
 * Contract for the main menu: the presenter handles clicks, profile editing, sign-in and
 * profile-selection toggling, and the view renders whole State snapshots of page and profile items
 * under a header.
 */
package com.talnemex.v3.contracts

import com.talnemex.difflist.WithId
import com.talnemex.v3.contract.PinCodeValidatorContract
import com.talnemex.v3.items.MenuHeader
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.navigation.Router

object MainMenu {
    interface Presenter {
        fun editCurrentProfile()
        fun toggleToProfileSelectionMode()
        fun onMenuItemClick(item: Item)
        fun onMenuClosed()
        fun signIn()
    }

    interface View {
        val router: Router
        val pinValidator: PinCodeValidatorContract

        fun renderState(state: State)
        fun hideMenu()
    }

    data class State(
        val primaryItems: List<Item>,
        val secondaryItems: List<Item>,
        val header: MenuHeader,
        val profileSelectionMode: Boolean
    )

    sealed class Item {
        data class Page(val page: PageItem, val selected: Boolean = false, val secure: Boolean = false) : Item(), WithId {
            /**
             * The id comes from the wrapped page alone, so two Page entries for the same page
             * share an id even when selected or secure differ.
             */
            override val id = page.id
        }

        data class Profile(val profile: ProfileItem) : Item(), WithId {
            override val id = profile.id
        }
    }
}
