package com.talnemex.smartphone.features.downloads

import com.talnemex.smartphone.R

/** The video quality a download is made in. */
enum class DownloadQuality(val titleRes: Int, val shortTitleRes: Int) {
    LOW(R.string.low_quality, R.string.quality_short_low),
    MEDIUM(R.string.normal_quality, R.string.quality_short_medium),
    HIGH(R.string.high_quality, R.string.quality_short_high)
}
