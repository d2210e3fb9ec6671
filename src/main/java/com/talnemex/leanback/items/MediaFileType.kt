package com.talnemex.leanback.items

/** The kind of a local media file. */
enum class MediaFileType {
    VIDEO,
    AUDIO,
    IMAGE
}
