package com.talnemex.androidtv.background

import com.talnemex.widgets.ImageEntity

/** Shows an image as the screen's background; null clears it. */
interface BackgroundController {
    fun setImage(image: ImageEntity?)
}
