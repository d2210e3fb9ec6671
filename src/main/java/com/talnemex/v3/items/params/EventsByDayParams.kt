/*
 * Serializable parameters that pair one channel with one day and are compared by value.
 */
package com.talnemex.v3.items.params

import com.talnemex.v3.items.Day
import com.talnemex.v3.items.ShortChannelItem
import java.io.Serializable

data class EventsByDayParams(
        val channel: ShortChannelItem,
        val day: Day
) : Serializable
