/*
 * Describes a settings entry by its key, title, optional icon and optional argument Bundle.
 */
package com.talnemex.v3.items

import android.graphics.drawable.Drawable
import android.os.Bundle

data class SettingsPageItem(
    val key: String,
    override val title: String,
    override val icon: Drawable? = null,
    val args: Bundle? = null
) : SettingsPageItemBase
