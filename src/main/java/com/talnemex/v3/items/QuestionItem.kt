package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.QuestionDto
import java.io.Serializable

/** A FAQ question with its answer, the platform it is for and its section. */
data class QuestionItem(
    override val id: String,
    val question: String,
    val answer: String,
    val section: String?,
    val platforms: List<FaqPlatform>?
) : WithId, Serializable {

    /** The question as written, with its markup. */
    val questionHtml: String get() = question

    companion object {
        fun fromDto(dto: QuestionDto) = QuestionItem(
            dto.id, dto.question.orEmpty(), dto.answer.orEmpty(), dto.section,
            listOfNotNull(FaqPlatform.parse(dto.platform))
        )
    }
}
