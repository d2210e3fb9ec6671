package com.talnemex.utils

import java.text.NumberFormat

object NumberUtils {
    /** [value] in the device's locale with at most [maxFractionDigits] decimals and no trailing zeros: 2.50 gives "2.5". */
    @JvmStatic
    fun format(value: Double, maxFractionDigits: Int): String =
        NumberFormat.getNumberInstance().apply {
            maximumFractionDigits = maxFractionDigits
            isGroupingUsed = false
        }.format(value)
}
