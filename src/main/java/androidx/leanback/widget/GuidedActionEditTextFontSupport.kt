package androidx.leanback.widget

import android.content.Context
import android.util.AttributeSet
import com.talnemex.widgets.TypefaceLoader

/**
 * Guided action edit text that applies the typeface given in its attributes.
 */
class GuidedActionEditTextFontSupport @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): GuidedActionEditText(context, attrs, defStyle) {
    init {
        // The default typeface is kept when the loader returns none for these attributes.
        TypefaceLoader.loadTypeface(context, attrs, defStyle)?.let {
            setTypeface(it)
        }
    }
}
