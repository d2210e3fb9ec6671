package com.talnemex.leanback.items

import android.graphics.drawable.Drawable

/** A settings card that opens the system settings screen of [action] (a Settings intent action). */
data class SystemSettingsItem(
    val action: String,
    override val title: String,
    override val icon: Drawable? = null
) : LeanbackItem
