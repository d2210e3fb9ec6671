/*
 * Draws a horizontal gradient bar with a vertical selector line and reports the colour under that
 * line to a listener. Styled attributes set the stroke and gradient colours, and the gradient is
 * rendered once into a cached bitmap that every colour lookup samples at mid height. D-pad left
 * and right move the selector in 5 px steps; each move rebuilds the selector rect and invalidates,
 * and onDraw then reads the pixel and notifies only on change. Setting initialColor before a draw
 * makes the next draw place the selector at the closest matching pixel instead.
 */
package com.talnemex.androidtv.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View

import androidx.leanback.widget.SeekBar

import com.talnemex.androidtv.R

import kotlin.math.abs

@Suppress("unused")
class ColorPickerSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {


    /**
     * Consumed on the next draw: onDraw moves the selector to the best match, clears this, and
     * skips the colour read for that frame.
     */
    var initialColor: Int? = null

    private var strokeWidth = 0f
    private var strokeColor = 0
    private var strokeColorFocused = 0
    private var gradientColors = intArrayOf()

    private var onColorChangeListener: OnColorChangeListener? = null
    /**
     * True only while the bitmap factory draws, so onDraw paints the gradient without the line or
     * listener calls.
     */
    private var drawingBitmap: Boolean = false
    /**
     * Renders the gradient into a cached bitmap, rebuilt after a resize. drawingBitmap stops onDraw
     * from adding the selector line or colour logic to it. The view needs a non-zero size here, or
     * createBitmap throws.
     */
    private val seekBarAsBitmapFactory: () -> Bitmap = {
        drawingBitmap = true
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        layout(left, top, left + bmp.width, top + bmp.height)
        draw(c)
        drawingBitmap = false
        bmp
    }
    /**
     * Replaced in onSizeChanged once it has been read, so the next access renders the bitmap at
     * the new size.
     */
    private var seekBarAsBitmapLazy = lazy(seekBarAsBitmapFactory)
    private val seekBarAsBitmap get() = seekBarAsBitmapLazy.value

    private val strokePaint: Paint
    private val fillPaint: Paint

    private var selectorX = 0f
    /**
     * Inset by half the stroke width horizontally and by the full stroke width vertically; it also
     * sets the gradient's horizontal span.
     */
    private var selectorRect = RectF()
    private var selectorPath = Path()
    /**
     * Last colour sent to the listener; null until the first read, and used to put the selector
     * back after a resize.
     */
    private var currentColor: Int? = null

    /**
     * Moves the selector 5 px left (backward) or right (forward). It returns false when that step
     * would reach the rect edge.
     */
    private val selectorStepListener = object : SeekBar.AccessibilitySeekListener() {
        override fun onAccessibilitySeekBackward(): Boolean {
            // With strokeWidth 10 the rect starts at 5, so a step back is taken only while
            // selectorX is above 10.
            return if (selectorX > selectorRect.left + 5) {
                setSelectorXPos(selectorX - 5f)
                true
            } else {
                false
            }
        }

        override fun onAccessibilitySeekForward(): Boolean {
            return if (selectorX < selectorRect.right - 5) {
                setSelectorXPos(selectorX + 5f)
                true
            } else {
                false
            }
        }
    }

    /**
     * When false, D-pad keys go to the default handling and the selector line is drawn with no
     * vertical overhang.
     */
    private var keyNavigationEnabled = true

    init {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ColorPickerSeekBar, 0, 0)
        try {
            strokeColor = a.getColor(R.styleable.ColorPickerSeekBar_strokeColor, Color.WHITE)
            strokeColorFocused = a.getColor(R.styleable.ColorPickerSeekBar_strokeColorFocused, Color.WHITE)
            strokeWidth = a.getDimension(R.styleable.ColorPickerSeekBar_strokeWidth, 10f)

            // Falls back to the default_colors array when the colors attribute is absent; the
            // array becomes the gradient stops.
            val id = a.getResourceId(R.styleable.ColorPickerSeekBar_colors, R.array.default_colors)
            gradientColors = a.resources.getIntArray(id)
        } finally {
            a.recycle()
        }

        // Makes sure onDraw runs for this view.
        setWillNotDraw(false)

        fillPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        strokePaint = Paint().apply {
            style = Paint.Style.STROKE
            color = strokeColor
            isAntiAlias = true
            strokeWidth = this@ColorPickerSeekBar.strokeWidth
        }
    }

    @Suppress("Unused")
    fun setOnColorChangeListener(listener: (Int) -> Unit) = setOnColorChangeListener(ColorChangeAdapter(listener))

    fun setOnColorChangeListener(listener: OnColorChangeListener) {
        onColorChangeListener = listener
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) {
            strokePaint.color = strokeColorFocused
        } else {
            strokePaint.color = strokeColor
        }
        // Rebuilding the rect also invalidates, so the new stroke colour shows at once.
        updateSelectorRect()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Left and right return true even at an edge where no step is taken, so the key stays
        // handled here instead of moving focus.
        return if (!keyNavigationEnabled) {
            super.onKeyDown(keyCode, event)
        } else when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                selectorStepListener.onAccessibilitySeekBackward()
                true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                selectorStepListener.onAccessibilitySeekForward()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // A lazy that was never read is kept, since it will render at the current size when first
        // used.
        if (seekBarAsBitmapLazy.isInitialized()) seekBarAsBitmapLazy = lazy(seekBarAsBitmapFactory)
        // Keeps the current colour across a resize by finding its x in the new bitmap, or centres
        // the selector when no colour has been read yet; for example width 300 gives x 150.
        setSelectorXPos(currentColor?.let { findXForColor(it) } ?: width / 2f)
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Line overhang above and below the rect: with strokeWidth 10 the line runs 20 px past
        // each edge.
        val margin = strokeWidth * 2 * if (keyNavigationEnabled) 1 else 0
        selectorPath.reset()
        selectorPath.addRect(selectorRect, Path.Direction.CW)

        canvas.drawPath(selectorPath, fillPaint)
        // When applyInitialColor moves the selector, the line and colour read wait for the redraw
        // that its invalidate triggers.
        if (!drawingBitmap && !applyInitialColor()) {
            updateCurrentColor()
            canvas.drawLine(selectorX, selectorRect.top - margin, selectorX, selectorRect.bottom + margin, strokePaint)
        }
    }

    private fun updateSelectorRect() {
        val half = strokeWidth / 2
        selectorRect = RectF(half, strokeWidth, width - half, height - strokeWidth)
        // The gradient spans only the rect's width, so its first and last colours sit at the
        // rect's left and right edges.
        val gradient = LinearGradient(selectorRect.left, 0f, selectorRect.right, 0f, gradientColors, null, Shader.TileMode.CLAMP)
        fillPaint.shader = gradient
        invalidate()
    }

    // Moves the selector and rebuilds the gradient bounds around it.
    private fun setSelectorXPos(xPosition: Float) {
        selectorX = xPosition
        updateSelectorRect()
    }

    /**
     * Samples the bitmap's middle row every 5 px from half the stroke width up to width minus
     * that, keeping the first x with the smallest difference of the packed ARGB ints and stopping
     * early once that difference is 10 or less. Example: strokeWidth 10 and width 200 test x = 5,
     * 10, and so on up to 190.
     */
    private fun findXForColor(color: Int): Float {
        val half = (strokeWidth / 2).toInt()
        var bestX = half
        var bestDiff = Int.MAX_VALUE
        var x = bestX
        do {
            val rgb = seekBarAsBitmap.getPixel(x, seekBarAsBitmap.height / 2)
            val currentDiff = abs(rgb - color)
            if (bestDiff > currentDiff) {
                bestDiff = currentDiff
                bestX = x
            }
            x += 5
        } while (x < seekBarAsBitmap.width - half && bestDiff > 10)
        return bestX.toFloat()
    }

    private fun updateCurrentColor() {
        // Reads the cached bitmap rather than the screen, so the sample is the plain gradient
        // without the selector line.
        setCurrentColor(seekBarAsBitmap.getPixel(selectorX.toInt(), height / 2))
    }

    private fun applyInitialColor(): Boolean {
        val color = initialColor
        if (color != null) {
            initialColor = null
            findXForColor(color)?.also {
                setSelectorXPos(it)
            }
            return true
        }
        return false
    }

    /**
     * Notifies only on a real change; a null colour is reported as Color.TRANSPARENT.
     */
    private fun setCurrentColor(color: Int?) {
        if (color != currentColor) {
            currentColor = color
            onColorChangeListener?.onColorChanged(color ?: Color.TRANSPARENT)
        }
    }

    fun interface OnColorChangeListener {
        fun onColorChanged(color: Int)
    }
}
