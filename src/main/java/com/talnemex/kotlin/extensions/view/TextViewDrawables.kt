package com.talnemex.kotlin.extensions.view

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

/** Puts the icons at the text's start and end, tinted with color; a null leaves that side empty. */
fun TextView.setDrawablesResWithColor(@DrawableRes iconRes: Int?, @DrawableRes endIconRes: Int? = null, color: ColorStateList? = null) =
    setDrawablesWithColor(iconRes?.let { ContextCompat.getDrawable(context, it) }, endIconRes?.let { ContextCompat.getDrawable(context, it) }, color)

/** Puts the drawables at the text's start and end, tinted with color; without arguments it clears them. */
fun TextView.setDrawablesWithColor(icon: Drawable? = null, endIcon: Drawable? = null, color: ColorStateList? = null) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, endIcon, null)
    TextViewCompat.setCompoundDrawableTintList(this, color)
}

/** Puts the icon at the text's start, tinted with textColors (usually the text's own colours). */
@JvmName("setDrawableResWithTextColors")
fun TextView.setDrawablesResWithColor(@DrawableRes icon: Int?, textColors: ColorStateList?) = setDrawablesResWithColor(icon, null, textColors)
