package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.FilterOptions
import java.io.Serializable

/** Filters of a content list: the options offered and those chosen. */
interface Filter {
    /** The options of each group and the chosen ids; [options] is null until they are loaded. */
    data class State(val options: FilterOptions, val selected: ContentFilters) : Serializable

    interface View {
        fun showState(state: State)
    }

    interface Presenter {
        /** The user chose these filters. */
        fun onFiltersSelected(filters: ContentFilters)
    }
}
