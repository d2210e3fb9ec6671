/*
 * Builds a display item for one match competitor from its DTO, taking the score from the first
 * result whose competitor_id equals the competitor's id.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.CompetitorDto
import com.talnemex.v3.dto.MatchResultDto

data class MatchCompetitorItem(val name: String,
                               val flag: Image?,
                               val score: Int?) {
    companion object {
        fun fromDto(dto: CompetitorDto?, results: List<MatchResultDto>?): MatchCompetitorItem? = dto?.let {
            MatchCompetitorItem(
                    name = it.title.orEmpty(),
                    flag = Image.logo(it.images),
                    score = results?.firstOrNull { resultDto -> resultDto.competitor_id == dto.id }?.score
            )
        }
    }
}
