package com.talnemex.utils

import android.text.method.MovementMethod
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DimenRes
import com.talnemex.app.TvApplication

/** View helpers for the phone's screens and their data bindings. */
object ModelUtils {
    @JvmStatic
    fun dimenPixelSize(@DimenRes res: Int): Int = TvApplication.getInstance().resources.getDimensionPixelSize(res)

    @JvmStatic
    fun setVisibility(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setInvisibleWhen(view: View, invisible: Boolean) {
        view.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
    }

    /** Hides a view whose layout depends on another one (gone while hide is true). */
    @JvmStatic
    fun forceHideDependentView(view: View, hide: Boolean) = setVisibility(view, !hide)

    @JvmStatic
    fun setTextOrHide(view: TextView, text: CharSequence?) {
        view.text = text
        setVisibility(view, !text.isNullOrEmpty())
    }

    @JvmStatic
    fun hideIfEmpty(view: View, text: CharSequence?) = setVisibility(view, !text.isNullOrEmpty())

    @JvmStatic
    fun setMovementMethod(view: TextView, method: MovementMethod?) {
        view.movementMethod = method
    }

    /** The click runs once the view has shown its pressed state. */
    @JvmStatic
    fun setDelayedClickListener(view: View, listener: View.OnClickListener?) {
        view.setOnClickListener(listener?.let { l -> View.OnClickListener { v -> v.postDelayed({ l.onClick(v) }, ViewConfiguration.getPressedStateDuration().toLong()) } })
    }

    /** Full screen fills the parent; else the view is 16:9 of its width (the screen's before its first layout). */
    @JvmStatic
    fun setFullscreenAndAspect(view: View, fullscreen: Boolean) {
        val params = view.layoutParams ?: return
        val width = view.width.takeIf { it > 0 } ?: view.resources.displayMetrics.widthPixels
        params.height = if (fullscreen) ViewGroup.LayoutParams.MATCH_PARENT else width * 9 / 16
        view.layoutParams = params
    }

    /** Tells after each layout whether the text's last line is cut with an ellipsis. */
    @JvmStatic
    fun setOnEllipsizeListener(view: TextView, listener: (Boolean) -> Unit) {
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val layout = view.layout
            listener(layout != null && layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0)
        }
    }
}
