/*
 * Starts downloading a part, passing the whole part object to DownloadsManager.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager

internal suspend fun startPartDownload(part: AudioshowDetails.Part) = DownloadsManager.instance.startDownload(part)
