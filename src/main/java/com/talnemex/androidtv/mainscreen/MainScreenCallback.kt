package com.talnemex.androidtv.mainscreen

/**
 * A content page of the main screen told how far the menu pushes it: a horizontal and a vertical
 * offset. The main screen calls [setOffset]; each page and helper overrides the one name it knows,
 * and the defaults hand the call down the chain to it.
 */
interface MainScreenCallback {
    fun setOffset(horizontalOffset: Float, verticalOffset: Float) = onScrolled(horizontalOffset, verticalOffset)

    fun onScrolled(x: Float, y: Float) = onScrollOffset(x, y)

    fun onScrollOffset(topTranslate: Float, bottomTranslate: Float) = onScrollProgress(topTranslate, bottomTranslate)

    fun onScrollProgress(progressToLeft: Float, progressToRight: Float) = onPanelOffsetChanged(progressToLeft, progressToRight)

    fun onPanelOffsetChanged(offset: Float, compression: Float) = onOffsetChanged(offset, compression)

    fun onOffsetChanged(x: Float, y: Float) = setOffsets(x, y)

    fun setOffsets(top: Float, bottom: Float) = updateZoom(top, bottom)

    fun updateZoom(zoomOffset: Float, scrollOffset: Float) {}
}
