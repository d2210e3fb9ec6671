package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.TypedItemDto
import java.io.Serializable
import java.util.Date

/** A highlight video of a match, shown with the match's name and start. */
data class MatchHighlightItem(
    override val id: String,
    val title: String?,
    val preview: Image?,
    val matchName: String?,
    val matchStartAt: Date?
) : WithId, Serializable {

    companion object {
        fun fromDto(dto: TypedItemDto, matchName: String?, matchStartAt: Date?) =
            MatchHighlightItem(dto.id, dto.name, null, matchName, matchStartAt)
    }
}
