package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.NamedDto
import java.io.Serializable

/** Anything shown by its name alone: a product, a genre, a country. */
data class NamedItem(override val id: String, val name: String?) : WithId, Serializable {
    companion object {
        @JvmStatic
        fun fromDto(dto: NamedDto): NamedItem = NamedItem(dto.id.orEmpty(), dto.name)
    }
}
