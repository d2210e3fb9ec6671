package com.talnemex.libmediaplayercommon.base.player.utils

/** The player's tuning values (see TalneMexMediaPlayer.configure): the stored bandwidth choice and its limit. */
object PlayerParameters {
    @JvmStatic
    fun primaryValue(): Int = PlayerPreferencesHelper.getBandwidthValue()

    @JvmStatic
    fun secondaryValue(): Int = PlayerPreferencesHelper.getBandwidthLimit()
}
