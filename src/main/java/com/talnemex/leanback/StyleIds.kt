package com.talnemex.leanback

/** R ids of the styles (R.style). */
object StyleIds {
    const val GuidedScreenDialogTheme = R.style.GuidedScreenDialogTheme
}
