package com.talnemex.v3.contract

/** A view with a list of content and the filters narrowing it. */
interface FilterableView {
    fun getFilterView(): Filter.View

    fun getItemsView(): ItemsView
}

/** A list of content with filters. */
interface FilterableList {
    interface View : FilterableView {
        val filter: Filter.View get() = getFilterView()

        val list: ItemsView get() = getItemsView()
    }

    interface Presenter
}
