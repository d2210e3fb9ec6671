package com.talnemex.v3.items

import com.talnemex.v3.dto.QuestionDto

/** A FAQ section ([section] as the server names it, null when none) with its questions, in the server's order. */
data class QuestionSectionItem(
    val section: String?,
    val questions: List<QuestionItem>
) {
    companion object {
        fun fromDto(section: String?, questions: List<QuestionDto>) =
            QuestionSectionItem(section, questions.map { QuestionItem.fromDto(it) })
    }
}
