package com.talnemex.androidtv.mainscreen.helpers

import android.content.Context
import android.view.View
import com.talnemex.androidtv.mainscreen.MainScreenCallback

/**
 * Hands the main screen's zoom and scroll offsets to each of [helpers], and keeps [views] (labels and
 * indicators laid over a zoomed page) centred on the page as the page shrinks toward its start side.
 */
class MainScreenCallbackHelper(
    context: Context,
    private val views: List<View> = emptyList(),
    private val helpers: List<MainScreenCallback> = emptyList()
) : MainScreenCallback {
    private val isRtl = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    override fun updateZoom(zoomOffset: Float, scrollOffset: Float) {
        // The page loses zoomOffset of its width on its end side, so its centre moves by half of it.
        val shift = if (isRtl) zoomOffset / 2 else -zoomOffset / 2
        views.forEach { it.translationX = shift }
        helpers.forEach { it.updateZoom(zoomOffset, scrollOffset) }
    }
}
