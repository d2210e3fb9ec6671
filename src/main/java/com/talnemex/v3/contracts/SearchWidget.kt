package com.talnemex.v3.contracts

import com.talnemex.v3.items.SearchSuggestionItem
import com.talnemex.v3.navigation.Router

object SearchWidget {

    interface Presenter {
        fun show()
        fun hide()
        fun onQueryChanged(query: String)
        /**
         * The router is passed on each call because View holds none.
         */
        fun onSuggestionClick(item: SearchSuggestionItem, router: Router)
        fun onSubmitQuery(router: Router)
    }

    sealed class State {
        object Hidden : State()
        /**
         * An empty suggestions list still means the widget is shown, unlike Hidden. [notFound]: the search for the
         * typed query has come back with nothing.
         */
        data class Search(val suggestions: List<SearchSuggestionItem>, val notFound: Boolean = false) : State()
    }

    interface View {
        fun initQuery(query: String)
        fun renderState(state: State)
    }

}
