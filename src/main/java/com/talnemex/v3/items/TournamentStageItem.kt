package com.talnemex.v3.items

import java.io.Serializable

/** A stage of a tournament: a table of standings or a playoff. */
sealed class TournamentStageItem : Serializable {
    abstract val id: String
    abstract val title: String?

    data class Table(override val id: String, override val title: String?) : TournamentStageItem()
    data class Playoff(override val id: String, override val title: String?) : TournamentStageItem()
}
