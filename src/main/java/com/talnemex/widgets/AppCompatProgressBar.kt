/*
 * Lets a progress bar take its indeterminate drawable from a custom styled attribute, loading it
 * through ResourcesCompat; when the attribute is absent, the platform's default drawable stays.
 */
package com.talnemex.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.content.res.ResourcesCompat
import com.talnemex.R

@SuppressLint("AppCompatCustomView")
class AppCompatProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {
    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.appCompatProgressBar, defStyleAttr, 0)
        val resId = ta.getResourceId(R.styleable.appCompatProgressBar_indeterminateDrawableCompat, -1)
        // -1 is the fallback for a missing attribute, so in that case the default indeterminate
        // drawable is left untouched.
        if (resId != -1) {
            ResourcesCompat.getDrawable(resources, resId, null)?.let { drawable ->
                indeterminateDrawable = drawable
            }
        }
        // The TypedArray must be recycled once read, or the pooled array is not returned.
        ta.recycle()
    }
}
