package com.talnemex.v3.items

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import java.io.Serializable

/** A label shown on a content tile: its text, background and text colour. */
data class Marker(
    @StringRes val nameRes: Int,
    @DrawableRes val backgroundRes: Int,
    @ColorRes val textColorRes: Int
) : Serializable
