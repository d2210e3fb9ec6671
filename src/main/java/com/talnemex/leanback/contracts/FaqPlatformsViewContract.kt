package com.talnemex.leanback.contracts

import com.talnemex.v3.items.FaqPlatform

/** Shows the platforms the FAQ is written for. */
interface FaqPlatformsViewContract {
    fun showPlatforms(platforms: List<FaqPlatform>)
}
