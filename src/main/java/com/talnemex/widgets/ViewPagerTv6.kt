package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The app's pager of screen parts (days, groups) shown under tabs. */
open class ViewPagerTv6 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
