package com.talnemex.smartphone.features.downloads

/** The video quality a download is made in. */
enum class DownloadQuality {
    LOW,
    MEDIUM,
    HIGH
}
