package com.talnemex.features.filters.items

import com.talnemex.difflist.Diffable
import com.talnemex.features.filters.dto.FilterOption
import java.io.Serializable

/** A filter of a content list, as its chip in the quick filter row shows it. */
sealed class CollectionFilter : Diffable, Serializable {
    abstract val name: String?

    /** Whether the filter narrows the list now. */
    abstract val isEnabled: Boolean

    /** A filter switched on and off with one click ("free", "new", ...). */
    data class Quick(override val id: String, override val name: String?, override val isEnabled: Boolean = false) : CollectionFilter()

    /** A filter picking some of its [options] (genres, years, ...); on while any is selected. */
    data class OptionsGroup(
        override val id: String,
        override val name: String?,
        val options: List<FilterOption>,
        val selectedIds: Set<String> = emptySet(),
        /** Whether more than one option may be selected at once. */
        val multiSelect: Boolean = true
    ) : CollectionFilter() {
        override val isEnabled: Boolean get() = selectedIds.isNotEmpty()
    }

    /** Switches every filter off. */
    object Clean : CollectionFilter() {
        override val id: String get() = "clean"
        override val name: String? get() = null
        override val isEnabled: Boolean get() = false
    }
}
