/*
 * Deletes a downloaded part by id through the shared DownloadsManager instance.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager

internal suspend fun deleteDownloadedPart(id: String) = DownloadsManager.instance.deleteDownload(id)
