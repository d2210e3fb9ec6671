/*
 * Holds only channel info and a favorite flag, without events or playback data.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.ChannelDetailsDto

data class ChannelDetailsStubItem(
    val favorite: Boolean?,
    val info: ChannelDetailsInfoItem
) {
    companion object {
        /**
         * Favorite starts as false here, not null.
         */
        fun fromDto(dto: ChannelDetailsDto) = ChannelDetailsStubItem(
            favorite = false,
            info = ChannelDetailsInfoItem.fromDto(dto)
        )
    }
}
