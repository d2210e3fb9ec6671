package com.talnemex.offline.utils

/** A storage's space, and how much of it the app's downloads take. */
data class StorageInfo(
    val path: String,
    val type: Type,
    val freeBytes: Long,
    val totalBytes: Long,
    val usedByAppBytes: Long
) : com.talnemex.difflist.WithId {
    override val id: String get() = path

    enum class Type { INTERNAL, SD, EXTERNAL }
}
