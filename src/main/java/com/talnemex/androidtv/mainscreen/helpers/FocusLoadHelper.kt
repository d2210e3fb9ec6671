package com.talnemex.androidtv.mainscreen.helpers

import androidx.recyclerview.widget.RecyclerView
import com.talnemex.kotlin.extensions.view.setPaddings
import com.talnemex.leanback.R

/**
 * Tells consumer, on every scroll of the list, whether it is scrolled to its top (by no more than
 * offset pixels), so that what stands above the list can show while its first rows do. A main screen's page, which
 * starts at the screen's top, tells it [orbsPlace]: its list then leaves the orbs' place free above its first rows, and
 * its rows scroll into that place once the orbs have gone.
 */
class FocusLoadHelper(
    private val recyclerView: RecyclerView,
    private val offset: Int = 0,
    orbsPlace: Boolean = false,
    private val consumer: (Boolean) -> Unit
) {
    init {
        if (orbsPlace) recyclerView.run { setPaddings(top = resources.getDimensionPixelSize(R.dimen.main_screen_orbs_place)); clipToPadding = false }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                consumer(isAtTop())
            }
        })
    }

    private fun isAtTop() = recyclerView.computeVerticalScrollOffset() <= offset
}
