package common.ui.search.contract

import com.talnemex.v3.items.SearchItem

/** The search widget: closed (Idle), or open with the lines found for the typed query (or that its search found nothing). */
sealed class SearchState {
    object Idle : SearchState()
    data class Active(val items: List<SearchItem>, val notFound: Boolean = false) : SearchState()
}
