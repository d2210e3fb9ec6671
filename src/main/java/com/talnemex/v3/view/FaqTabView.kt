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
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.QuestionItem
import com.talnemex.v3.items.QuestionSectionItem
import com.talnemex.v3.navigation.Router

/** The FAQ's questions, section after section; a question opens its answer. */
class FaqTabView(
    private val loadingIndicator: View,
    questionsList: RecyclerView,
    router: Router
) : MvpView<FaqTab.Presenter>(), FaqTab.View {
    private val adapter = DiffAdapter.create {
        register<QuestionItem>(R.layout.item_question) { QuestionViewHolder(it) { item -> router.showFaqAnswer(item) } }
    }

    init {
        questionsList.layoutManager = LinearLayoutManager(questionsList.context)
        questionsList.adapter = adapter
    }

    override fun renderState(state: MayOfflineOrLoading<List<QuestionSectionItem>>) {
        loadingIndicator.setVisible(state is MayOfflineOrLoading.Loading)
        adapter.setItems((state as? MayOfflineOrLoading.Content)?.content.orEmpty().flatMap { it.questions })
    }
}
