package com.talnemex.v3.dto

import java.io.Serializable

/**
 * The ads of a stream: the ad request URL template, how many ads play before the content and
 * where ads break into it.
 */
data class AdsParamsItem(
    val adUrlTemplate: String? = null,
    val preRollCount: Int? = null,
    val midRoll: MidRollParams? = null
) : Serializable {

    /** Mid-roll breaks at [positionsMs] of the content. */
    data class MidRollParams(val positionsMs: List<Int>) : Serializable {
        /** The index of the last break at or before [positionMs]; -1 before the first one. */
        fun getLastIndexBeforePosition(positionMs: Int): Int = positionsMs.indexOfLast { it <= positionMs }
    }
}
