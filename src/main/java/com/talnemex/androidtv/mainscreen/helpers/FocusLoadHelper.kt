package com.talnemex.androidtv.mainscreen.helpers

import androidx.recyclerview.widget.RecyclerView

/**
 * Tells consumer, on every scroll of the list, whether it is scrolled to its top (by no more than
 * offset pixels), so that what stands above the list can show while its first rows do.
 */
class FocusLoadHelper(
    private val recyclerView: RecyclerView,
    private val offset: Int = 0,
    private val consumer: (Boolean) -> Unit
) {
    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                consumer(isAtTop())
            }
        })
    }

    private fun isAtTop() = recyclerView.computeVerticalScrollOffset() <= offset
}
