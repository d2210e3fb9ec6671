package com.talnemex.v3.items

import android.graphics.drawable.Drawable

/** A card of the settings screen: a title with an optional icon. */
interface SettingsPageItemBase {
    val title: String
    val icon: Drawable?
}
