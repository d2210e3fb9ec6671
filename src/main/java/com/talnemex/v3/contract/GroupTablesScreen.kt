package com.talnemex.v3.contract

import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.TournamentTableItem

object GroupTablesScreen {
    /** One group of a stage: its [table] and its [matches], the earliest first. */
    data class Page(val table: TournamentTableItem, val matches: List<MatchInfoItem>)

    /** A page a group, each with its table and matches; the page of [groupId] is shown first. */
    interface View {
        fun renderState(state: MayOfflineOrLoading<List<Page>>, groupId: String?)
    }

    interface Presenter
}
