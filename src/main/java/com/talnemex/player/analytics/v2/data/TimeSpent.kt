package com.talnemex.player.analytics.v2.data

import com.google.gson.annotations.SerializedName

/** How long the content has played in this watch session, in seconds, when the event is sent. */
data class TimeSpent(@SerializedName("playing_sec") val playingSec: Long)
