package common.ui.search.contract

/** The search widget's view: the query field and the list under it. */
interface SearchWidgetView {
    fun setQueryText(query: String)
    fun showState(state: SearchState)
}
