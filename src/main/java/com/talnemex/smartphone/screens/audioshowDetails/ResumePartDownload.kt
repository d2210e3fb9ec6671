/*
 * Resumes a part's download through DownloadsManager, identified only by the part's id.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager

internal suspend fun resumePartDownload(part: AudioshowDetails.Part) = DownloadsManager.instance.resumeDownload(part.id)
