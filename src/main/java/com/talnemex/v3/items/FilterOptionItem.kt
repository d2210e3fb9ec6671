package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.features.filters.dto.FilterOption
import java.io.Serializable

/** A value a list can be filtered by, as the filter editor lists it. */
data class FilterOptionItem(override val id: String, val name: String?) : WithId, Serializable {
    companion object {
        @JvmStatic
        fun fromDto(dto: FilterOption) = FilterOptionItem(dto.id, dto.name)
    }
}
