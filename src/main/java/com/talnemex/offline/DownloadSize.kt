package com.talnemex.offline

import android.content.res.Resources
import com.talnemex.offline.utils.StorageUtils
import com.talnemex.smartphone.R
import java.util.Locale

/** A download's size in bytes, shown in decimal megabytes or gigabytes. */
data class DownloadSize(val bytes: Long) {
    val mb: Long get() = bytes / StorageUtils.BYTES_IN_MB

    /** Gigabytes with one decimal, e.g. "1.5". */
    val gb: String get() = String.format(Locale.US, "%.1f", bytes / (StorageUtils.BYTES_IN_MB * 1000.0))

    /** "1.5 GB" from a gigabyte on, else "12 MB". */
    fun format(resources: Resources): String =
        if (bytes >= StorageUtils.BYTES_IN_MB * 1000) resources.getString(R.string.gigabytes, gb)
        else resources.getString(R.string.megabytes, mb)

    companion object {
        fun fromBytes(bytes: Long) = DownloadSize(bytes)
    }
}
