/*
 * Lists the analytics device categories, each carrying the lowercase string it reports.
 */
package com.talnemex.libmediaplayercommon.base.player

/**
 * Device type for analytics
 */
enum class PlayerAnalyticsDeviceType(val value: String) {
    MOBILE("mobile"),
    TABLET("tablet"),
    SMARTTV("smarttv"),
    STB("stb"),
    OTHER("other")
}
