/*
 * Hands the whole list of parts to DownloadsManager.downloadAll in one suspending call.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager

internal suspend fun downloadAllParts(parts: List<AudioshowDetails.Part>) = DownloadsManager.instance.downloadAll(parts)
