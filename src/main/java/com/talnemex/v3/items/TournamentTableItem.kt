/*
 * Turns the server's competitor and standing pairs into a standings table and its rows. build maps
 * each pair through TournamentTableRowItem.fromDto, keeping the given order, and wraps the rows
 * with the table's name and ids. A null list yields no table.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.CompetitorDto
import com.talnemex.v3.dto.StandingDto

/** One standings table of a competition stage (a group, or the whole stage). */
data class TournamentTableItem(
    override val id: String,
    val name: String,
    val rows: List<TournamentTableRowItem>,
    val competitionId: String,
    val stageId: String
) : WithId {

    companion object {
        /** Rows in the server's order; null without standings. */
        fun build(
            rows: List<Pair<CompetitorDto, StandingDto>>?,
            name: String,
            id: String,
            competitionId: String,
            stageId: String
        ): TournamentTableItem? = rows?.let {
            TournamentTableItem(id, name, it.map { (competitor, standing) -> TournamentTableRowItem.fromDto(competitor, standing) },
                competitionId, stageId)
        }
    }
}

/**
 * One competitor's row; rank is the standing's position, not the row's index in the table.
 */
data class TournamentTableRowItem(
    override val id: String,
    val rank: Int,
    val competitorName: String,
    val competitorFlag: Image?,
    val played: Int,
    val won: Int,
    val drawn: Int,
    val lost: Int,
    val points: Int
) : WithId {

    companion object {
        /**
         * A missing competitor title becomes an empty name. The flag is whatever Image.logo picks
         * from the competitor's images, and the row's id is the competitor's id.
         */
        fun fromDto(competitor: CompetitorDto, standing: StandingDto) = TournamentTableRowItem(
            competitor.id, standing.position, competitor.title.orEmpty(), Image.logo(competitor.images),
            standing.played, standing.won, standing.drawn, standing.lost, standing.points
        )
    }
}
