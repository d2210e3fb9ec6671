/*
 * Bolds the text of the selected tab and sets an unselected tab back to normal. It does this by
 * walking the tab view's direct children and restyling each TextView among them.
 */
package com.talnemex.widgets

import android.graphics.Typeface
import android.widget.TextView
import com.google.android.material.tabs.TabLayout

/** Tabs of days: the chosen day's title is bold, the others plain. */
class DailyEventsOnTabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) = setBold(tab, true)

    override fun onTabUnselected(tab: TabLayout.Tab) = setBold(tab, false)

    /**
     * Reselecting keeps the bold style it already has.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {}

    private fun setBold(tab: TabLayout.Tab, bold: Boolean) {
        val tabView = tab.view
        for (i in 0 until tabView.childCount) {
            (tabView.getChildAt(i) as? TextView)?.setTypeface(null, if (bold) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
