package com.talnemex.offline

import java.util.Date

/**
 * The state of one download: where it is in its life, how much is downloaded (percent), until when the
 * downloaded content may be watched ([expiresAt]; null for no limit) and whether its licence can be renewed.
 */
data class DownloadInfo(
    val state: State,
    val percentsDownloaded: Int,
    val expiresAt: Date? = null,
    val renewable: Boolean = true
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
