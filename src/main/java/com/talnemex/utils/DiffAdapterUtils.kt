package com.talnemex.utils

import android.view.View
import androidx.annotation.IntegerRes

/** Sizes of list items on the phone's screens. */
object DiffAdapterUtils {
    /** Makes the view as wide as one of the given number of columns across the screen. */
    fun setWidthByColumnCount(view: View, @IntegerRes columnCountRes: Int) {
        val columns = view.resources.getInteger(columnCountRes)
        view.layoutParams = view.layoutParams.apply { width = view.resources.displayMetrics.widthPixels / columns }
    }
}
