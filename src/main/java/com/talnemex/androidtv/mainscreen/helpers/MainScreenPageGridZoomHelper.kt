package com.talnemex.androidtv.mainscreen.helpers

import android.view.View
import android.view.ViewGroup
import com.talnemex.androidtv.list.core.ScrollToFocusHelper
import com.talnemex.androidtv.mainscreen.MainScreenCallback
import com.talnemex.libdeviceutils.getScreenSize
import com.talnemex.kotlin.extensions.view.isLayoutRtl
import com.talnemex.kotlin.extensions.view.runOnLayout
import com.talnemex.kotlin.extensions.view.setMargins

/**
 *  Helps to create grid zoom in animation
 */
open class MainScreenPageGridZoomHelper(
    private val recyclerView: View,
    private val scrollToFocusHelper: ScrollToFocusHelper
) : MainScreenCallback {
    private var zoomOffset: Float = 0F
    private var scrollOffset: Float = 0F
    // NaN until the first call, so a list that no main screen offsets (a screen of its own) is sized too
    private var lastScrollOffset: Float = Float.NaN

    private val appContext = recyclerView.context.applicationContext

    private val screenWidth = appContext.getScreenSize().x
    private val screenHeight = appContext.getScreenSize().y

    private fun getFocusOffset() = scrollToFocusHelper.scrollOffset
    // The focus line at scroll 0: each layout scales this one, not the line the last layout wrote.
    private val baseFocusOffset = getFocusOffset()

    private fun applyZoom(zoom: Float) {
        // Example: screenWidth 1920 and zoom 192 give scale 0.9; zoom 0 leaves scale 1.
        val scale = (screenWidth - zoom) / screenWidth
        recyclerView.scaleX = scale
        recyclerView.scaleY = scale
        // Pivot on the leading edge so the grid shrinks toward the start side, which is the right
        // edge in RTL; vertically it pivots on the focus line.
        recyclerView.pivotX = if (recyclerView.isLayoutRtl) screenWidth.toFloat() else 0F
        recyclerView.pivotY = getFocusOffset().toFloat()
    }


    protected open fun updateLayoutForScroll(view: View, scroll: Float) {
        lastScrollOffset = scroll

        val futureWidth = screenWidth - scroll

        // Height grows by the same ratio the width shrinks, so the scaled view still fills the
        // screen: 1920 wide, scroll 192 gives futureWidth 1728 and height 1080 becomes 1200.
        val futureHeight = ((screenWidth / futureWidth) * screenHeight).toInt()

        // The focus line moves down by that ratio too, and the top margin pulls the view up by the
        // difference so it stays in place.
        val futureTopOffset = ((screenWidth / futureWidth) * baseFocusOffset).toInt()

        val offsetDiff = futureTopOffset - baseFocusOffset

        scrollToFocusHelper.scrollOffset = futureTopOffset
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.height = futureHeight
            it.topMargin = -offsetDiff
        }

        applyPadding(view, offsetDiff, futureHeight - getFocusOffset())
    }

    protected open fun applyPadding(view: View, top: Int, bottom: Int) {
        view.setMargins(bottom = bottom)
    }

    override fun updateZoom(zoomOffset: Float, scrollOffset: Float) {
        this.zoomOffset = zoomOffset
        this.scrollOffset = scrollOffset

        // Layout is recomputed on the first call and when the scroll offset changes; zoom is applied on every call.
        if (lastScrollOffset != scrollOffset) {
            updateLayoutForScroll(recyclerView, scrollOffset)
        }
        applyZoom(zoomOffset)
    }

    init {
        recyclerView.setMargins(top = 0, bottom = screenHeight - getFocusOffset())
        // Reapply the stored offsets once the view is laid out.
        recyclerView.runOnLayout {

            updateZoom(zoomOffset, scrollOffset)

        }
    }
}
