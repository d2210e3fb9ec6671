/*
 * Combines channel info, favorite state, per-day events and playable content info into one entry
 * keyed by the channel id.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.ChannelDetailsDto

data class ChannelDetailsItem(
    val favorite: Boolean?,
    val info: ChannelDetailsInfoItem,
    val eventsByDay: List<EventsByDay>,
    override val playableInfo: PlayableContentInfo
) : WithId, WithPlayableContentInfo {
    override val id: String = info.id

    companion object {
        /**
         * Leaves favorite null and the day list empty; only info and playable data come from the
         * DTO.
         */
        fun fromDto(dto: ChannelDetailsDto): ChannelDetailsItem {
            return ChannelDetailsItem(
                null,
                ChannelDetailsInfoItem.fromDto(dto),
                listOf(),
                PlayableContentInfo.fromChannelDto(dto)
            )
        }
    }
}
