package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * The phone player's container: maximized it fills its parent, minimized it shrinks to a small window at the
 * bottom end (a tap on it maximizes it again), closed it is dismissed. Each state change is reported.
 */
class MinimizableLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private enum class State { MAXIMIZED, MINIMIZED, CLOSED }

    private var state = State.MAXIMIZED
    private var listener: (() -> Unit)? = null
    private var animationsDisabled = false
    private var touchEnabled = true

    val isMaximized get() = state == State.MAXIMIZED
    val isMinimized get() = state == State.MINIMIZED
    val isClosed get() = state == State.CLOSED

    fun setOnStateChangedListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun maximize() = setState(State.MAXIMIZED, 1f)

    fun minimize() = setState(State.MINIMIZED, MINIMIZED_SCALE)

    /** While set (as while an ad plays), the size changes at once instead of animating. */
    fun setForceDisableResizeAnimations(disabled: Boolean) {
        animationsDisabled = disabled
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    /** Follows the side menu as it slides open over [width] pixels. */
    fun slideHorizontally(slideOffset: Float, left: Int, width: Int) {
        translationX = left + width * slideOffset
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = isMinimized

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isMinimized || !touchEnabled) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) maximize()
        return true
    }

    private fun setState(newState: State, scale: Float) {
        pivotX = width.toFloat()
        pivotY = height.toFloat()
        if (animationsDisabled) {
            scaleX = scale
            scaleY = scale
        } else {
            animate().scaleX(scale).scaleY(scale).start()
        }
        if (state != newState) {
            state = newState
            listener?.invoke()
        }
    }

    private companion object {
        const val MINIMIZED_SCALE = 0.5f
    }
}
