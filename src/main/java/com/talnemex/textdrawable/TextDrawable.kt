/*
 * Draws the rectangle fill through ShapeDrawable's own paint, then a border and centred text with
 * two paints built once from the Builder's values. The Builder resolves resource ids into colours
 * and pixels with its context. buildRect hands the Builder to the private constructor, which
 * copies what it needs, so later Builder changes do not reach a drawable already built.
 */
package com.talnemex.textdrawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

/**
 * A rectangle of a background colour with a short text centred on it and an optional border in the text's
 * colour, e.g. a page's initial as its icon. Made with [builder].
 */
class TextDrawable private constructor(private val text: String, config: Builder) : ShapeDrawable(RectShape()) {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = config.textColor
        textSize = config.fontSize
        textAlign = Paint.Align.CENTER
        typeface = if (config.bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = config.textColor
        style = Paint.Style.STROKE
        strokeWidth = config.borderWidth
    }
    private val width = config.width
    private val height = config.height
    private val borderWidth = config.borderWidth

    init {
        // ShapeDrawable's paint fills the shape, so this sets the fill colour that super.draw
        // paints.
        paint.color = config.backgroundColor
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val r = bounds
        if (borderWidth > 0) {
            // A stroke is centred on its path, so the rectangle is inset by half the width to keep
            // the whole border inside bounds. For example, a width of 4 insets by 2 on each side.
            val half = borderWidth / 2
            canvas.drawRect(r.left + half, r.top + half, r.right - half, r.bottom - half, borderPaint)
        }
        // ascent is negative and descent positive, so subtracting their mean moves the baseline
        // down to centre the glyphs. For example, ascent -30 and descent 8 give y = centre + 11.
        val y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, r.exactCenterX(), y, textPaint)
    }

    /**
     * Stays -1 when size was never called, which Drawable treats as having no intrinsic size.
     */
    override fun getIntrinsicWidth() = width

    override fun getIntrinsicHeight() = height

    class Builder internal constructor(private val context: Context) {
        /**
         * Colours left at 0 are fully transparent.
         */
        internal var textColor = 0
        internal var backgroundColor = 0
        internal var fontSize = 0f
        internal var width = -1
        internal var height = -1
        internal var borderWidth = 0f
        internal var bold = false

        /**
         * beginConfig and endConfig return the builder unchanged and only serve chaining.
         */
        fun beginConfig() = this
        fun endConfig() = this
        fun textColor(@ColorInt color: Int) = apply { textColor = color }
        /**
         * getDimension gives float pixels for the font size and the border, while size uses
         * getDimensionPixelSize to round to whole pixels.
         */
        fun fontSizeRes(@DimenRes res: Int) = apply { fontSize = context.resources.getDimension(res) }
        fun size(@DimenRes widthRes: Int, @DimenRes heightRes: Int) = apply {
            width = context.resources.getDimensionPixelSize(widthRes)
            height = context.resources.getDimensionPixelSize(heightRes)
        }
        fun bold() = apply { bold = true }
        fun withBorderRes(@DimenRes res: Int) = apply { borderWidth = context.resources.getDimension(res) }
        fun backgroundColorRes(@ColorRes res: Int) = apply { backgroundColor = ContextCompat.getColor(context, res) }
        fun buildRect(text: String) = TextDrawable(text, this)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder(context)
    }
}
