/*
 * Draws a half-ring slider: an arc filled with a horizontal gradient, a grey overlay over the part
 * beyond the current value, and a pointer child view that moves along the arc. D-pad left and
 * right change the value by one step, clamped to the configured range. Each real change of the
 * value recomputes the pointer's point on the arc and the gradient shader, redraws, and notifies
 * the listener. onSizeChanged builds the rects that onDraw reads, so nothing is drawn until the
 * view has been measured.
 */
package com.talnemex.androidtv.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.widget.FrameLayout
import com.talnemex.leanback.R
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class HalfCircleSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, styleAttr: Int = 0) : FrameLayout(context, attrs, styleAttr) {
    fun interface OnValueChangedListener {
        fun onValueChanged(value: Double)
    }

    private class OnValueChangedAdapter(private val listener: (Double) -> Unit) : OnValueChangedListener {
        override fun onValueChanged(value: Double) {
            listener(value)
        }
    }

    /**
     * The setter clamps to [minValue, maxValue] and does nothing more when the clamped value
     * equals the old one. For example, at 100 with max 100, a step up redraws nothing and does not
     * call the listener.
     */
    var current = Double.MIN_VALUE
        set(value) {
            val previous = field
            field = value.coerceIn(minValue, maxValue)
            if (field != previous) {
                updateGradient()
                onValueChangedListener?.onValueChanged(field)
            }
        }
    /**
     * Fraction of the range, from 0 to 1. For example, with 0..100 and current 25 this gives 0.25.
     */
    private val currentPercent: Double
        get() = (current - minValue) / range
    var gradientColors = IntArray(0)
    /**
     * Read as a plain integer and used directly as pixels for the pointer's size and insets.
     */
    private var pointerRadius = 0
    private var archWidth = 0f
    private var pointerAccentColor = 0
    private var pointerColor = 0
    private var minValue = 0.0
    private var maxValue = 100.0
    private var step = 1.0
    private val range: Double
        get() = maxValue - minValue

    /**
     * These rects are assigned in onSizeChanged; until then areRectsReady is false and onDraw
     * draws nothing.
     */
    private lateinit var outerRect: RectF
    private lateinit var innerRect: RectF
    private lateinit var pointerAnimaRect: RectF
    private lateinit var currentArcPointOnUnitCircle: PointF

    private val pointerCircle = inflate(context, R.layout.item_circle, null)
    private val backgroundPath = Path()
    private val progressPath = Path()

    private val gradientPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val progressPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = Color.GRAY
    }

    /**
     * Maps the fraction to an angle from π (left end) to 0 (right end) and takes its point in
     * [0,2]². For example, 0.25 gives an angle of 0.75π and the point (0.293, 0.293).
     */
    private fun updateGradient() {
        // Point of the current value on a unit circle shifted into the [0, 2] square
        val progressAngle = ((1f - currentPercent.toFloat()) * PI.toFloat()).toDouble()
        currentArcPointOnUnitCircle = PointF(1f + cos(progressAngle).toFloat(), 1f - sin(progressAngle).toFloat())
        // The shader spans the full view width, so gradient colours follow x position along the
        // arc rather than angle.
        gradientPaint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, gradientColors, null, Shader.TileMode.CLAMP)
        invalidate()
    }

    init {
        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.HalfCircleSeekBar, 0, 0
        )
        try {
            gradientColors = attributes.resources.getIntArray(
                attributes.getResourceId(
                    R.styleable.HalfCircleSeekBar_gradientColors,
                    R.array.default_colors
                )
            )
            pointerRadius = attributes.getInt(
                R.styleable.HalfCircleSeekBar_pointerRadius,
                10
            )
            archWidth = attributes.getDimension(
                R.styleable.HalfCircleSeekBar_archWidth,
                20f
            )
            pointerAccentColor = attributes.getColor(
                R.styleable.HalfCircleSeekBar_pointerAccentColor,
                Color.BLUE
            )
            pointerColor = attributes.getColor(R.styleable.HalfCircleSeekBar_pointerColor, Color.WHITE)
        } finally {
            attributes.recycle()
        }
        // The pointer view is square, with a side of twice pointerRadius, and is positioned only
        // through x and y in onDraw.
        pointerCircle.layoutParams = FrameLayout.LayoutParams(pointerRadius * 2, pointerRadius * 2, Gravity.NO_GRAVITY)
        addView(pointerCircle)
        // Without this, a FrameLayout skips onDraw and the arc would never appear.
        setWillNotDraw(false)
    }

    private fun insetRect(rect: RectF, inset: Float): RectF =
        RectF(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset)

    private fun stepDown() {
        current -= step
    }

    private fun stepUp() {
        current += step
    }

    private fun areRectsReady() = ::outerRect.isInitialized && ::innerRect.isInitialized && ::pointerAnimaRect.isInitialized && ::currentArcPointOnUnitCircle.isInitialized

    /**
     * Rejects min > max, a non-positive step, or a step larger than the range; because step must
     * be positive, a zero-width range is also rejected, so currentPercent never divides by zero.
     */
    fun setRange(minValue: Double, maxValue: Double, step: Double, current: Double?) {
        require(!(minValue > maxValue || step <= 0 || step > maxValue - minValue)) { "Range is not valid" }
        this.minValue = minValue
        this.maxValue = maxValue
        this.step = step
        // The bounds are stored first so that the current setter clamps against the new range; a
        // null value selects the midpoint.
        this.current = current ?: (maxValue + minValue) / 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!areRectsReady()) return
        backgroundPath.reset()
        backgroundPath.addArc(outerRect, 180f, 180f)
        backgroundPath.lineTo(innerRect.right, (outerRect.bottom + outerRect.top) * 0.5f)
        backgroundPath.addArc(innerRect, 0f, -180f)
        backgroundPath.lineTo(outerRect.left, (outerRect.bottom + outerRect.top) * 0.5f)
        canvas.drawPath(backgroundPath, gradientPaint)

        // The grey overlay covers the angles from currentAngle to 180. For example, at 0.5 it
        // covers the right quarter, from 270° sweeping 90°. At the maximum it is skipped entirely.
        val currentAngle = currentPercent.toFloat() * 180f
        if (currentAngle < 180f) {
            progressPath.reset()
            progressPath.addArc(outerRect, 180f + currentAngle, 180f - currentAngle)

            progressPath.lineTo(innerRect.right, (outerRect.bottom + outerRect.top) * 0.5f)
            progressPath.addArc(innerRect, 0f, currentAngle - 180f)

            progressPath.lineTo(
                outerRect.left + currentArcPointOnUnitCircle.x * outerRect.width() * 0.5f,
                outerRect.top + currentArcPointOnUnitCircle.y * outerRect.height() * 0.5f
            )

            canvas.drawPath(progressPath, progressPaint)
        }

        // The same unit-circle point is scaled into pointerAnimaRect. It sets the pointer view's
        // top-left corner, not its centre.
        pointerCircle.x =
            pointerAnimaRect.left + currentArcPointOnUnitCircle.x * pointerAnimaRect.width() * 0.5f
        pointerCircle.y =
            pointerAnimaRect.top + currentArcPointOnUnitCircle.y * pointerAnimaRect.height() * 0.5f
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // A focused slider tints the pointer with the accent colour; otherwise it uses the plain
        // pointer colour.
        pointerCircle.backgroundTintList =
            ColorStateList.valueOf(if (gainFocus) pointerAccentColor else pointerColor)
        updateGradient()
    }

    /**
     * Left and right are always consumed, even at the range limits, so focus does not move out of
     * the slider sideways.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                stepDown()
                true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                stepUp()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The largest square whose upper half fits the view: its side is min(w, 2h). For example,
        // w=400 and h=150 give 300.
        val sizeRect = RectF(0f, 0f, minOf(w.toFloat(), h * 2f), minOf(w.toFloat(), h * 2f))
        val halfWidth = archWidth * 0.5f
        outerRect = insetRect(sizeRect, pointerRadius.toFloat())
        innerRect = insetRect(outerRect, archWidth)
        pointerAnimaRect = insetRect(sizeRect, halfWidth)
        // The right and bottom edges are pulled in by the pointer's diameter because x and y
        // position the view's top-left corner, which keeps the whole pointer inside the square.
        pointerAnimaRect = RectF(
            pointerAnimaRect.left, pointerAnimaRect.top,
            pointerAnimaRect.right - pointerRadius * 2,
            pointerAnimaRect.bottom - pointerRadius * 2
        )
        pointerCircle.x = pointerAnimaRect.left
        pointerCircle.y = pointerAnimaRect.bottom
        updateGradient()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    private var onValueChangedListener: OnValueChangedListener? = null

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnValueChangedListener(onValueChanged: (Double) -> Unit) {
        onValueChangedListener = OnValueChangedAdapter(onValueChanged)
    }
}
