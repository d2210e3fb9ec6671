package com.talnemex.v3.view

import android.view.SubMenu
import android.view.View
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.Filter
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.FilterOptionItem

/**
 * The phone's filters of a content list: the page's filter menu lists the genres, languages and countries
 * with a check mark on the chosen ones; checking or unchecking one applies the filters. The container
 * shows while any filter is chosen.
 */
class FilterView(private val container: View?) : MvpView<Filter.Presenter>(), Filter.View {
    private var state: Filter.State? = null
    private var menu: SubMenu? = null

    fun onMenuItemInflated(menu: SubMenu) {
        this.menu = menu
        fillMenu()
    }

    override fun showState(state: Filter.State) {
        this.state = state
        container?.setVisible(!state.selected.isEmpty)
        fillMenu()
    }

    private fun fillMenu() {
        val menu = menu ?: return
        val state = state ?: return
        menu.clear()
        addGroup(menu, state, state.options.genres, state.selected.genreIds) { copy(genreIds = it) }
        addGroup(menu, state, state.options.languages, state.selected.languageIds) { copy(languageIds = it) }
        addGroup(menu, state, state.options.countries, state.selected.countryIds) { copy(countryIds = it) }
    }

    private fun addGroup(menu: SubMenu, state: Filter.State, options: List<FilterOptionItem>, chosen: Set<String>,
                         with: ContentFilters.(Set<String>) -> ContentFilters) {
        options.forEach { option ->
            menu.add(option.name).setCheckable(true).setChecked(option.id in chosen).setOnMenuItemClickListener {
                val ids = if (option.id in chosen) chosen - option.id else chosen + option.id
                presenter?.onFiltersSelected(state.selected.with(ids))
                true
            }
        }
    }
}
