/*
 * Converts a stage DTO into a grouped stage with one table per group, a single-table stage, or
 * null when neither can be built; every table row pairs a competitor with its standing.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.CompetitionStageDto

sealed class CompetitionStageItem : WithId {

    data class GroupStage(override val id: String, val tables: List<TournamentTableItem>) : CompetitionStageItem()

    data class SingleTableStage(override val id: String, val table: TournamentTableItem) : CompetitionStageItem()

    companion object {

        fun fromDto(competitionId: String, dto: CompetitionStageDto): CompetitionStageItem? {
            // Within a group, each standing is matched to a competitor by competitorId; standings
            // with no match are dropped, and so are groups whose table build returns null.
            val stageGroups = dto
                .groups
                ?.mapNotNull { group ->
                    val rows = group
                        .standings
                        ?.mapNotNull { standing ->
                            group
                                .competitors
                                ?.firstOrNull { it.id == standing.competitorId }
                                ?.let { it to standing }
                        }
                    TournamentTableItem.build(rows, group.title, group.id, competitionId, dto.id)
                }
            // Stage-level standings carry their competitor inline, and standings without one are
            // skipped.
            val rows = dto
                .standings
                ?.mapNotNull { standing -> standing.competitor?.let { it to standing } }
            val singleStageTable = TournamentTableItem.build(rows, dto.title.orEmpty(), dto.id, competitionId, dto.id)

            // Any non-null group list, even an empty one, takes precedence over the single table.
            return when {
                stageGroups != null -> GroupStage(dto.id, stageGroups)
                singleStageTable != null -> SingleTableStage(dto.id, singleStageTable)
                else -> null
            }
        }
    }
}
