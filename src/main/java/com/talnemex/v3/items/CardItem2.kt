package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import java.io.Serializable
import java.util.Date

/** A match card: the two competitors with their scores, when the match starts and its stage. */
data class CardItem2(
    override val id: String,
    val title: String,
    val startAt: Date,
    val firstCompetitor: MatchCompetitorItem?,
    val secondCompetitor: MatchCompetitorItem?,
    val stageLabel: String?,
    val image: Image?
) : WithId, WithContentIdentity, Serializable {

    override val identity: ContentIdentity get() = ContentIdentity.match(id)

    /** The line under the title on a plain card: the match's stage. */
    val subtitle: String? get() = stageLabel

    companion object {
        fun fromMatch(match: MatchInfoItem) = CardItem2(
            id = match.id,
            title = match.title,
            startAt = match.startAt,
            firstCompetitor = match.firstCompetitor,
            secondCompetitor = match.secondCompetitor,
            stageLabel = match.stageLabel,
            image = match.banner
        )
    }
}
