package com.talnemex.v3.items

/** The title over the options of a filter group. */
data class FiltersHeaderItem(val title: String)
