package com.talnemex.widgets

import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.talnemex.libcommonutils.AutoSizeSearch

class FindBestSizeHelper(
    paint: TextPaint,
    private var lineSpacingMultiplier: Float,
    private var lineSpacingAdd: Float,
    private var maxLines: Int
) {
    /**
     * A private copy, so changing textSize while probing leaves the caller's paint untouched.
     */
    private val paint = TextPaint().apply { set(paint) }
    private val measuredBounds = RectF()

    /**
     * Checks whether [text] rendered with the given [size] fits into [availableSpace].
     * @return -1 if the [text] fits, 1 otherwise.
     */
    private fun checkTextSize(size: Int, availableSpace: RectF, text: CharSequence): Int {
        paint.textSize = size.toFloat()

        // A single line needs no layout: height is the font spacing, and width is the unwrapped
        // text width.
        if (maxLines == 1) {
            measuredBounds.bottom = paint.fontSpacing
            measuredBounds.right = paint.measureText(text, 0, text.length)
        } else {
            // Wraps at availableSpace.right, so that rect is expected to start at x = 0.
            val layout = StaticLayout(
                text, paint, availableSpace.right.toInt(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineSpacingAdd, true
            )
            measuredBounds.bottom = layout.height.toFloat()
            // Too many lines never fit. With no line limit (maxLines <= 0) the width is pinned to
            // the available width, leaving height to decide.
            // Otherwise the widest line counts. No lines also means the available width.
            measuredBounds.right = if (layout.lineCount <= maxLines) {
                (0 until layout.lineCount).map { layout.getLineMax(it) }.maxOrNull() ?: availableSpace.right
            } else {
                if (maxLines > 0) return 1
                availableSpace.right
            }
        }
        // Bounds sit at the origin, so contains() compares sizes only when availableSpace starts
        // at 0,0.
        measuredBounds.offsetTo(0f, 0f)
        return if (availableSpace.contains(measuredBounds)) {
            -1
        } else {
            1
        }
    }

    fun findBestTextSize(minSize: Int, maxSize: Int, availableSpace: RectF, text: CharSequence): Int {
        return AutoSizeSearch.binarySearch(minSize, maxSize) { checkTextSize(it, availableSpace, text) }
    }

    fun setMaxLines(maxLines: Int) {
        this.maxLines = maxLines
    }

    fun setLineSpacingAdd(lineSpacingAdd: Float) {
        this.lineSpacingAdd = lineSpacingAdd
    }

    fun setLineSpacingMultiplier(lineSpacingMultiplier: Float) {
        this.lineSpacingMultiplier = lineSpacingMultiplier
    }
}
