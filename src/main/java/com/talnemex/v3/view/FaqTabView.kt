/*
 * Shows the FAQ as one flat list. A loaded state's sections are flattened into a header item
 * followed by that section's questions, and any other state empties the list. Clicking a question
 * opens its answer screen through the router.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.adapters.QuestionViewHolder
import com.talnemex.v3.contract.FaqTab
import com.talnemex.v3.items.FaqSection
import com.talnemex.v3.items.HeaderItem
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.QuestionItem
import com.talnemex.v3.items.QuestionSectionItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.TextHeaderViewHolder

/** The FAQ's questions, section after section under their titles; a question opens its answer. */
class FaqTabView(
    private val loadingIndicator: View,
    private val questionsList: RecyclerView,
    router: Router
) : MvpView<FaqTab.Presenter>(), FaqTab.View {
    private val adapter = DiffAdapter.create {
        // Headers and questions are the only kinds this adapter knows, and the flattened list
        // holds nothing else.
        register<HeaderItem<*>>(R.layout.phone_item_header) { TextHeaderViewHolder(it) }
        register<QuestionItem>(R.layout.item_question) { QuestionViewHolder(it) { item -> router.showFaqAnswer(item) } }
    }

    init {
        questionsList.layoutManager = LinearLayoutManager(questionsList.context)
        questionsList.adapter = adapter
    }

    override fun renderState(state: MayOfflineOrLoading<List<QuestionSectionItem>>) {
        // Only the loading state shows the indicator; an offline state shows an empty list and no
        // label.
        loadingIndicator.setVisible(state is MayOfflineOrLoading.Loading)
        // Each section under its title (a section the app does not know is "other").
        adapter.setItems((state as? MayOfflineOrLoading.Content)?.content.orEmpty().flatMap {
            // For example, two sections with 3 and 2 questions give 7 items: header, 3 questions,
            // header, 2 questions.
            listOf(HeaderItem(questionsList.context.getString(FaqSection.fromName(it.section).titleRes))) + it.questions
        })
    }
}
