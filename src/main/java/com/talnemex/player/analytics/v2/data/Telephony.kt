package com.talnemex.player.analytics.v2.data

import com.google.gson.annotations.SerializedName

/**
 * "telephony":{
 * "mcc":<int>,
 * "mnc":<int>,
 * "lac":<int>,
 * "cell_id":<int>,
 * "radio_type":"LTE"
 * }
 */
data class Telephony(
    val mcc: Int,
    val mnc: Int,
    val lac: Int?,
    @SerializedName("cell_id")
    val cellId: Int?,
    @SerializedName("radio_type")
    val radioType: String
)
