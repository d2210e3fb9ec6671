/*
 * A tournament: its id, optional name and list of stages.
 */
package com.talnemex.v3.items

import java.io.Serializable

data class TournamentItem(val id: String, val name: String?, val stages: List<TournamentStageItem>) : Serializable
