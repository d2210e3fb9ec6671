package com.talnemex.recommendations

/** The shape of the cards a recommendation channel shows: one of TvContract's poster aspect ratios. */
interface CardLayout {
    val posterAspectRatio: Int
}
