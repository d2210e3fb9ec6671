/*
 * Reports focus changes inside this layout as background changes. On each child focus change, the
 * image tagged on the focused view under screenBackgroundWhenFocused, or null, goes to the hosting
 * context, but only when that context is a BackgroundController. The handler is looked up on
 * attach and dropped on detach.
 */
package com.talnemex.androidtv.background

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.widgets.ImageEntity
import com.talnemex.leanback.R

open class ScreenBackgroundHandlerLayout @JvmOverloads constructor(context: Context,
                                                                   attrs: AttributeSet? = null,
                                                                   defStyleAttr: Int = 0) : ExtendedConstraintLayout(context, attrs, defStyleAttr) {
    private var backgroundHandler: BackgroundController? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        backgroundHandler = context as? BackgroundController
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        backgroundHandler = null
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        // Views without the tag, or with a tag of another type, pass null.
        backgroundHandler?.setImage(focused?.getTag(R.id.screenBackgroundWhenFocused) as? ImageEntity)
    }
}
