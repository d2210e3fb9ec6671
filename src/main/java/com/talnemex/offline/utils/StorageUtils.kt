/*
 * Describes the mounted storages and works out how much space each has for downloads. A storage
 * type is guessed from substrings of the lower-cased path and decides the reserve of free space to
 * keep. Usable space is free bytes minus that reserve.
 */
package com.talnemex.offline.utils

import android.text.TextUtils
import com.talnemex.utils.FileUtil
import com.talnemex.libcommonutils.managers.StorageMountManager
import java.util.Locale

object StorageUtils {
    /**
     * A decimal megabyte of 1,000,000 bytes, not 1,048,576.
     */
    const val BYTES_IN_MB = 1000 * 1000L

    fun getStorageInfo(path: String, usedByAppBytes: Long): StorageInfo? {
        return if (path.isBlank()) {
            null
        } else {
            // Only the type check and the stored path use the lower-cased form; the byte queries
            // get the original path.
            val pathNormalized = path.toLowerCase(Locale.US)
            val totalBytes = getStorageTotalBytes(path)
            val freeBytes = getStorageFreeBytes(path)
            val storageType = getStorageType(pathNormalized)
            StorageInfo(pathNormalized, storageType, freeBytes, totalBytes, usedByAppBytes)
        }
    }

    /**
     * A storage with no entry in the map counts as using 0 bytes, and blank paths are dropped.
     */
    fun getStoragesInfos(occupiedBytesByPath: Map<String, Long>): List<StorageInfo> =
        StorageMountManager.getInstance().storages.map {
            getStorageInfo(it, occupiedBytesByPath[it] ?: 0L)
        }.filterNotNull()

    // Null when the path is empty and its type cannot be determined
    private fun getStorageTypeByPath(path: String): StorageInfo.Type? =
        if (TextUtils.isEmpty(path)) null else getStorageType(path.toLowerCase(Locale.US))

    /**
     * The order of the checks matters: "/storage/sdcard0" contains "sdcard" too, so it would be SD
     * if the INTERNAL check did not come first. "/mnt/sdcard" does become SD.
     */
    private fun getStorageType(pathLowerCase: String): StorageInfo.Type = when {
        pathLowerCase.contains("emulated") || pathLowerCase.contains("sdcard0") -> StorageInfo.Type.INTERNAL
        pathLowerCase.contains("sd/") || pathLowerCase.contains("sdcard") -> StorageInfo.Type.SD
        else -> StorageInfo.Type.EXTERNAL
    }

    /**
     * A null type, from an empty path, falls into the larger 100 MB reserve.
     */
    private fun getMinFreeSpace(storageType: StorageInfo.Type?): Long = when (storageType) {
        StorageInfo.Type.SD, StorageInfo.Type.EXTERNAL -> 20 * BYTES_IN_MB
        else -> 100 * BYTES_IN_MB
    }

    /**
     * This can be negative. For example, 50 MB free on SD gives 50 - 20 = 30 MB, while 50 MB free
     * on internal storage gives -50 MB. An empty path returns -1.
     */
    fun getStorageAvailableBytes(storageDirectory: String): Long {
        if (TextUtils.isEmpty(storageDirectory)) return -1
        val totalBytes = getStorageFreeBytes(storageDirectory)
        val minFreeSpace = getMinFreeSpace(getStorageTypeByPath(storageDirectory))
        return totalBytes - minFreeSpace
    }

    fun getStorageFreeBytes(storageDirectory: String): Long {
        if (TextUtils.isEmpty(storageDirectory)) return -1
        return FileUtil.getAvailableBytes(storageDirectory)
    }

    fun getStorageTotalBytes(path: String): Long =
        FileUtil.getTotalBytes(path)
}
