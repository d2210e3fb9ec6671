package common.ui.search.contract

import com.talnemex.v3.items.SearchItem
import com.talnemex.v3.navigation.Router

/** What the search widget's view asks of its presenter; the router is passed on each call. */
interface SearchWidgetActions {
    fun showSearch()
    fun hideSearch()
    fun onQueryChanged(query: String)
    fun onItemClicked(item: SearchItem, router: Router)
    fun searchByQuery(router: Router)
}
