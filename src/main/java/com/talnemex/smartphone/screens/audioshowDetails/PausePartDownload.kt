/*
 * Pauses a part's download through DownloadsManager, passing only the part's id.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager

internal suspend fun pausePartDownload(part: AudioshowDetails.Part) = DownloadsManager.instance.pauseDownload(part.id)
