package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/** Base of the app's tab layouts: the material TabLayout, open for the focus handling of its subclasses. */
open class TabLayoutBase @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : TabLayout(context, attrs, defStyleAttr)
