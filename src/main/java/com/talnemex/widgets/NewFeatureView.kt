/*
 * Inflates the new_feature layout into this ConstraintLayout and fills its image, title and
 * description from the NewFeatureView XML attributes.
 */
package com.talnemex.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.inflateAndAttach
import com.talnemex.smartphone.R

class NewFeatureView @JvmOverloads constructor(
        context: Context,
        attributes: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attributes) {
    init {
        inflateAndAttach(R.layout.new_feature)
        context.obtainStyledAttributes(attributes, R.styleable.NewFeatureView, defStyleAttr, 0).apply {
            try {
                // -1 marks an absent image attribute, in which case the layout's own image is
                // kept.
                val drawableId = getResourceId(R.styleable.NewFeatureView_image, -1)
                if (drawableId != -1) {
                    findViewById<ImageView>(R.id.feature_image)
                            ?.setImageResource(drawableId)
                }
                findViewById<TextView>(R.id.feature_title)?.run {
                    // A missing title or description attribute yields null, which leaves the
                    // TextView empty.
                    text = getText(R.styleable.NewFeatureView_title)
                }
                findViewById<TextView>(R.id.feature_description)?.run {
                    text = getText(R.styleable.NewFeatureView_description)
                }
            } finally {
                // Runs in finally so the TypedArray is recycled even if one of the setters throws.
                recycle()
            }
        }
    }
}
