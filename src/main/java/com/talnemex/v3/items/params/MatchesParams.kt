package com.talnemex.v3.items.params

import java.io.Serializable

/** The matches of one competition. */
data class MatchesParams(val competitionId: String, val pagination: PaginationParams = PaginationParams()) : Serializable
