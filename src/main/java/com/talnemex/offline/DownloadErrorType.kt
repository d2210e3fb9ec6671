package com.talnemex.offline

/** Why a download stopped with an error. */
enum class DownloadErrorType {
    /** The server gives no stream of the content (no access, or it is gone). */
    CONTENT_UNAVAILABLE,
    /** The storage the download was written to is gone. */
    MEDIA_UNMOUNTED,
    /** The storage has not the room the file needs. */
    NOT_ENOUGH_SPACE,
    /** The transfer failed (network, server error). */
    NETWORK
}
