package com.talnemex.androidtv.screens.languageChoice

import android.content.Context
import com.talnemex.leanback.R

/** The languages the app can be shown in. */
object Languages {
    /** Whether there is more than one language to choose from. */
    fun isSelectionAvailable(context: Context): Boolean =
        context.resources.getStringArray(R.array.app_languages).size > 1
}
