package com.talnemex.v3.contract

import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.QuestionSectionItem

/** The questions of one platform's FAQ, by section. */
object FaqTab {
    interface View {
        fun renderState(state: MayOfflineOrLoading<List<QuestionSectionItem>>)
    }

    interface Presenter
}
