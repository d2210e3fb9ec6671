/*
 * Shows one dot per page in a horizontal row and marks the current page with a different drawable.
 * Callers use only update, which first rebuilds the dots when the page count changes and then
 * moves the highlight. The dot views sit in mIndexImages in the same order as the children, so a
 * page index addresses its dot directly.
 */
package com.talnemex.widgets

import android.content.Context
import android.support.v7.widget.LinearLayoutCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.talnemex.smartphone.R

class CirclePagerIndicator : LinearLayoutCompat {

    /**
     * Inner ImageViews in page order; entry i is the dot for page i, and the list is refilled on
     * every rebuild.
     */
    private val mIndexImages = mutableListOf<ImageView>()

    private var pageCount = 0
    private var selectedIndex = 0

    private val itemSize = context.resources.getDimensionPixelSize(R.dimen.indicator_circle_size)
    private val delimiterSize = context.resources.getDimensionPixelSize(R.dimen.small_textview_padding)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
    }

    private fun createBoxedItem(position: Int): FrameLayout {
        val viewGroup = FrameLayout(context)
        val view = createItem()

        viewGroup.addView(view)
        mIndexImages.add(view)

        val params = LinearLayoutCompat.LayoutParams(itemSize, itemSize)
        // Only boxes after the first get a left gap, so n dots span n*itemSize +
        // (n-1)*delimiterSize; e.g. 3 dots of 8px with 4px gaps take 32px.
        if (position > 0) params.setMargins(delimiterSize, 0, 0, 0)
        viewGroup.layoutParams = params

        return viewGroup
    }

    private fun createItem(): ImageView {
        val view = ImageView(context)

        val params = FrameLayout.LayoutParams(itemSize, itemSize)
        params.gravity = Gravity.CENTER
        view.layoutParams = params

        view.setImageResource(R.drawable.pager_indicator_dot)
        view.scaleType = ImageView.ScaleType.FIT_CENTER

        return view
    }

    private fun setPageCount(pageCount: Int) {
        if (this.pageCount != pageCount) {
            this.pageCount = pageCount
            // Rebuilt dots all carry the plain drawable, so the stored selection is reset to match
            // before setSelectedIndex runs.
            selectedIndex = 0
            removeAllViews()
            mIndexImages.clear()
            for (i in 0 until pageCount) {
                addView(createBoxedItem(i))
            }
        }
    }

    private fun setSelectedIndex(selectedIndex: Int) {
        // An out-of-range index, or any index when there are no pages, is ignored and leaves the
        // highlight unchanged.
        if (selectedIndex in 0..(pageCount - 1)) {
            mIndexImages[this.selectedIndex].setImageResource(R.drawable.pager_indicator_dot)
            mIndexImages[selectedIndex].setImageResource(R.drawable.pager_indicator_dot_current)
            this.selectedIndex = selectedIndex
        }
    }

    fun update(count: Int, index: Int) {
        setPageCount(count)
        setSelectedIndex(index)
    }
}
