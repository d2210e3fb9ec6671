package com.talnemex.v3.items

import com.talnemex.difflist.Diffable
import com.talnemex.features.filters.dto.FilterOption
import java.io.Serializable

/** One value a content list can be filtered by (a genre, a language, a country). */
data class FilterOptionItem(override val id: String, val name: String?) : Diffable, Serializable {
    companion object {
        fun fromDto(dto: FilterOption) = FilterOptionItem(dto.id, dto.name)

        /** Null for an option without an id, which could never be selected. */
        fun from(dto: FilterOption): FilterOptionItem? = dto.takeIf { it.id.isNotEmpty() }?.let { fromDto(it) }
    }
}

/** The options a content list offers in each of its filter groups. */
data class FilterOptions(
    val genres: List<FilterOptionItem> = emptyList(),
    val languages: List<FilterOptionItem> = emptyList(),
    val countries: List<FilterOptionItem> = emptyList()
) : Serializable {
    val isEmpty: Boolean get() = genres.isEmpty() && languages.isEmpty() && countries.isEmpty()
}

/** An item with a check mark: whether it is chosen now. */
data class CheckableItem<T : Any>(val item: T, val checked: Boolean) : Diffable {
    override val id: String get() = (item as? com.talnemex.difflist.WithId)?.id ?: item.toString()
}

/** The title above a list of filter options. */
data class FiltersHeaderItem(val title: String)
