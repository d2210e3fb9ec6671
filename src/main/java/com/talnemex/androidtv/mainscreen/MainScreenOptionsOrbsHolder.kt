/*
 * Controls a search orb and an optional action orb shown over the main screen. menuVisiblePart is
 * set as the menu animates, and it drives a collapsed flag and the search orb's horizontal shift.
 * updateOrbs decides through OffscreenDisappearBehavior which orbs show. It runs whenever
 * collapsed flips or the action or orb-place input changes. Focus callbacks remember which orb was
 * focused last so that focusOrb can return to it.
 */
package com.talnemex.androidtv.mainscreen

import android.view.View
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.androidtv.mainscreen.helpers.OffscreenDisappearBehavior
import com.talnemex.leanback.R
import com.talnemex.utils.ViewUtils

class MainScreenOptionsOrbsHolder(
        val searchOrb: View,
        val menuOrb: View?,
        val onSearchClick: () -> Unit
) {
    private val collapsedOffset = searchOrb.resources.getDimension(R.dimen.search_button_menu_collapsed_horizontal_offset)
    private var collapsed = true
    private var useSecondaryOrb = false

    private val searchOrbBehavior = searchOrb.let { OffscreenDisappearBehavior(it) }
    private val menuOrbBehavior = menuOrb?.let { OffscreenDisappearBehavior(it) }

    private var menuOrbsPlace: Boolean = true
    private var actionAvailable: Boolean = false
    private var pendingAction: (() -> Unit)? = null

    init {
        searchOrb.setOnClickListener {
            onSearchClick()
        }
        menuOrb?.setOnClickListener {
            pendingAction?.invoke()
        }

        // Tracks the orb focused last: focusing search clears the flag, and focusing the action
        // orb sets it.
        CardFocusHelper(searchOrb) {
            if (it) useSecondaryOrb = false
        }
        menuOrb?.let {
            CardFocusHelper(it) {
                if (it) useSecondaryOrb = true
            }
        }
    }

    // Decided by the previous visible part: a change starting from a fully shown
    // or fully hidden menu flips the state, other changes keep it.
    private fun shouldCollapse(visiblePart: Float): Boolean {
        // Example: a hide animation going 1 → 0.9 → 0.5 → 0 sets collapsed to false on its first
        // step and keeps it there. The next change that starts from 0 sets it back to true.
        return when (menuVisiblePart) {
            visiblePart -> collapsed
            1f -> false
            0f -> true
            else -> collapsed
        }
    }

    var menuVisiblePart: Float = 1f
        set(value) {
            // Computed before field is updated, because shouldCollapse compares against the
            // previous value.
            val newCollapsed = shouldCollapse(value)

            field = value
            if (collapsed != newCollapsed) {
                collapsed = newCollapsed
                updateOrbs()
            } else {
                // With no state change, only the search orb's offset follows the new value.
                updateSearchOrbOffset()
            }
        }

    private fun resolveOrbsPlace(isMenu: Boolean) = if (isMenu) menuOrbsPlace else actionAvailable

    private fun updateOrbs() {
        updateSearchOrbOffset()
        // When collapsed, the search orb follows the menu's orb-place flag; otherwise it shows
        // only when an action is available.
        searchOrbBehavior?.setVisible(resolveOrbsPlace(collapsed))
        // The action orb needs both the flag and a non-null action, and it shows only when not
        // collapsed.
        menuOrbBehavior?.setVisible(!collapsed && actionAvailable && pendingAction != null)
    }

    private fun updateSearchOrbOffset() {
        // The offset grows as the menu hides: a part of 1 gives 0, 0.25 gives 0.75 ×
        // collapsedOffset, and 0 gives the full offset. While the orb is appearing or disappearing
        // the offset is left as it is.
        when (searchOrbBehavior?.state) {
            OffscreenDisappearBehavior.State.VISIBLE -> ViewUtils.setHorizontalOffset(searchOrb, collapsedOffset * (1 - menuVisiblePart))
            OffscreenDisappearBehavior.State.HIDDEN -> ViewUtils.setHorizontalOffset(searchOrb, if (collapsed) 0f else collapsedOffset)
            else -> Unit
        }
    }

    val focusOrb: View
        get() {
            // Returns the action orb only if it was focused last, is displayed and has finished
            // appearing; otherwise it returns search.
            return if (useSecondaryOrb && menuOrb != null && ViewUtils.isDisplayed(menuOrb) &&
                    menuOrbBehavior?.state == OffscreenDisappearBehavior.State.VISIBLE) {
                menuOrb
            } else {
                searchOrb
            }
        }

    val isMenuOrbVisible: Boolean
        get() = when (menuOrbBehavior?.state) {
            // Unlike focusOrb, this also counts the APPEARING state.
            OffscreenDisappearBehavior.State.APPEARING,
            OffscreenDisappearBehavior.State.VISIBLE -> true
            else -> false
        }

    fun setPendingAction(hasAction: Boolean, pendingAction: (() -> Unit)?) {
        this.actionAvailable = hasAction
        this.pendingAction = pendingAction
        updateOrbs()
    }

    fun onMenuOrbsPlaceChanged(menuOrbsPlace: Boolean) {
        this.menuOrbsPlace = menuOrbsPlace
        updateOrbs()
    }

    fun onPageChanged() {
        // A new page drops the previous page's action. This hides the action orb and sends focus
        // back to search until setPendingAction runs again.
        actionAvailable = false
        pendingAction = null
        useSecondaryOrb = false
        updateOrbs()
    }
}
