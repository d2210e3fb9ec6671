package com.talnemex.offline

import java.util.Date

/**
 * The state of one download: where it is in its life, how much is downloaded (percent), until when the
 * downloaded content may be watched ([expiresAt]; null for no limit), whether its licence can be renewed, its size and
 * why it failed.
 */
data class DownloadInfo(
    val state: State,
    val percentsDownloaded: Int,
    val expiresAt: Date? = null,
    val renewable: Boolean = true,
    /** The whole file's size, once the server has told it. */
    val size: DownloadSize? = null,
    /** Why the download stopped, in the ERROR state. */
    val errorType: DownloadErrorType? = null
) {
    enum class State {
        WAITING,
        IN_PROGRESS,
        PAUSED,
        ERROR,
        COMPLETED
    }

    /** The watch period has ended. */
    val isExpired: Boolean get() = expiresAt?.before(Date()) ?: false
}
