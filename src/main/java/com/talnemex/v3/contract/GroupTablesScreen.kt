package com.talnemex.v3.contract

import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.TournamentTableItem

object GroupTablesScreen {
    /** One group of a stage: its [table] and its [matches], the earliest first. */
    data class Page(val table: TournamentTableItem, val matches: List<MatchInfoItem>)
}
