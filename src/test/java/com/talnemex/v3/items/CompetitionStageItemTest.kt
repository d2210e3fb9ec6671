/*
 * Checks how CompetitionStageItem.fromDto turns a stage DTO into tables. A stage with groups
 * becomes a GroupStage with one table per group, whose rows join standings to the group's
 * competitors. A stage without groups becomes a SingleTableStage built from the flat standings.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.CompetitionGroupDto
import com.talnemex.v3.dto.CompetitionStageDto
import com.talnemex.v3.dto.CompetitorDto
import com.talnemex.v3.dto.StandingDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CompetitionStageItemTest {

    /**
     * Two competitors, t1 and t2, shared by both tests.
     */
    private val lions = CompetitorDto("t1", "Red Lions")
    private val eagles = CompetitorDto("t2", "Blue Eagles")

    @Test
    fun groupsWinOverFlatStandingsAndRowsCarryTheStandings() {
        // Holds standings for t2 and t9, of which only t2 is among the group's competitors.
        val group = CompetitionGroupDto("g1", "Group A", listOf(lions, eagles),
            listOf(StandingDto("t2", position = 1, points = 7, played = 3, won = 2, drawn = 1, lost = 0),
                StandingDto("t9", position = 2)))
        // The flat standing for Red Lions must be ignored because groups exist.
        val stage = CompetitionStageDto("st1", "Groups", listOf(group), listOf(StandingDto(competitor = lions, position = 1)))

        val item = CompetitionStageItem.fromDto("cp1", stage) as CompetitionStageItem.GroupStage

        val table = item.tables.single()
        assertEquals("Group A", table.name)
        // The standing of a competitor the group doesn't list is dropped.
        val row = table.rows.single()
        assertEquals("Blue Eagles", row.competitorName)
        // Rank comes from position; the rest are copied from the Blue Eagles standing.
        assertEquals(listOf(1, 3, 2, 1, 0, 7), listOf(row.rank, row.played, row.won, row.drawn, row.lost, row.points))
    }

    @Test
    fun aStageWithoutGroupsIsOneTableUnderTheStageId() {
        val stage = CompetitionStageDto("st1", "Season", null, listOf(StandingDto(competitor = lions, position = 1, points = 9)))

        val item = CompetitionStageItem.fromDto("cp1", stage)

        assertTrue(item is CompetitionStageItem.SingleTableStage)
        val table = (item as CompetitionStageItem.SingleTableStage).table
        // Without groups, the table takes the stage's id as its own id.
        assertEquals(listOf("st1", "cp1", "st1"), listOf(table.id, table.competitionId, table.stageId))
        assertEquals(9, table.rows.single().points)
    }
}
