package com.talnemex.androidtv.background

import android.view.View
import com.talnemex.leanback.R
import com.talnemex.widgets.ImageEntity

/** ScreenBackgroundHandlerLayout shows the image kept here on a view while that view is focused. */
object BackgroundUtils {
    @JvmStatic
    fun setBackground(view: View, image: ImageEntity?) {
        view.setTag(R.id.screenBackgroundWhenFocused, image)
    }
}
