/*
 * Builds a guide cell either from a loaded schedule event or as an empty filler between two given
 * times.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import java.util.Date

/** A programme in the leanback guide; placeholders fill the hours the schedule leaves empty. */
data class EpgEventItem(
    override val id: String,
    val channelId: String,
    val name: String?,
    val description: String?,
    val start: Date,
    val end: Date,
    val image: String? = null,
    val iconUrl: String? = null
) : WithId {
    val startAt: Date get() = start
    val endAt: Date get() = end

    companion object {
        /**
         * A filler has no name or text. Its id joins the channel and the start, e.g. "c1:1000", so
         * the fillers of one channel differ by their start.
         */
        fun create(start: Date, end: Date, channelId: String) =
            EpgEventItem("$channelId:${start.time}", channelId, null, null, start, end)

        /**
         * The description comes from the event's HTML text and the image from its preview's
         * address.
         */
        fun fromRaw(raw: RawEventItem) =
            EpgEventItem(raw.id, raw.channelId, raw.name, raw.descriptionHtml, raw.startAt, raw.endAt, raw.preview?.url)
    }
}
