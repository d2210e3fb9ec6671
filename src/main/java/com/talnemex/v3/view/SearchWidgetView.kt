package com.talnemex.v3.view

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.items.SearchItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.MaterialSearchView
import common.ui.search.contract.SearchState
import common.ui.search.contract.SearchWidgetActions
import common.ui.search.contract.SearchWidgetView as SearchWidgetContractView

/**
 * The search widget over a screen: the toolbar's search item opens the field, typing asks for the lines
 * found, which show in the list under it (or that nothing is found); a line or the submit key searches.
 */
class SearchWidgetView(
    private val searchLayout: View,
    private val searchView: MaterialSearchView,
    searchResult: RecyclerView,
    private val router: Router
) : MvpView<SearchWidgetActions>(), SearchWidgetContractView {
    private val notFound: View = searchLayout.findViewById(R.id.searchEmpty)
    private val adapter = DiffAdapter.create {
        register<SearchItem>(android.R.layout.simple_list_item_1) { SearchItemViewHolder(it) { item -> presenter?.onItemClicked(item, router) } }
    }

    /** The toolbar's search item: it opens the widget. */
    var menuItem: MenuItem? = null
        set(value) {
            field = value
            value?.setOnMenuItemClickListener { presenter?.showSearch(); true }
        }

    init {
        searchResult.layoutManager = LinearLayoutManager(searchResult.context)
        searchResult.adapter = adapter
        // A changed query is being searched: "Not found" waits for its search's state.
        searchView.onQueryChanged = { notFound.visibility = View.GONE; presenter?.onQueryChanged(it) }
        searchView.onSubmit = { presenter?.searchByQuery(router) }
    }

    /** No activity result is the search widget's. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    override fun setQueryText(query: String) = searchView.setQuery(query)

    override fun showState(state: SearchState) {
        when (state) {
            SearchState.Idle -> {
                searchView.closeSearch()
                searchLayout.visibility = View.GONE
                adapter.showItems(emptyList())
            }
            is SearchState.Active -> {
                if (!searchView.isSearchOpen) searchView.showSearch()
                searchLayout.visibility = View.VISIBLE
                adapter.showItems(state.items)
                notFound.visibility = if (state.notFound) View.VISIBLE else View.GONE
            }
        }
    }

    private class SearchItemViewHolder(itemView: View, onClick: (SearchItem) -> Unit) :
        TypedViewHolder<SearchItem>(itemView, onClick) {
        override fun bind(item: SearchItem) {
            (itemView as TextView).text = item.text
        }
    }
}
