/*
 * Builds a list-diffable competition entry from a CompetitionDto; the info part is converted
 * first, and its id becomes this item's id and is passed into every stage conversion.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.CompetitionDto

data class CompetitionItem(
    val info: CompetitionInfo,
    val stages: List<CompetitionStageItem>
) : WithId {
    override val id = info.id

    companion object {
        fun fromDto(dto: CompetitionDto): CompetitionItem {
            val info = CompetitionInfo.fromDto(dto)
            // Stages whose conversion returns null are dropped, and a null stage list gives an
            // empty list.
            val stages = dto.stages
                ?.mapNotNull { CompetitionStageItem.fromDto(info.id, it) }
                .orEmpty()
            return CompetitionItem(info, stages)
        }
    }
}
