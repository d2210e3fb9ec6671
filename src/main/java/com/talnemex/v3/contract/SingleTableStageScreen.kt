package com.talnemex.v3.contract

import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.TournamentTableItem

/** The table of a competition's stage that has no groups. */
object SingleTableStageScreen {
    interface View {
        fun renderState(state: MayOfflineOrLoading<TournamentTableItem>)
    }

    interface Presenter
}
