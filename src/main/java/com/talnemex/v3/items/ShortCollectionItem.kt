package com.talnemex.v3.items

import com.talnemex.v3.dto.CollectionDto
import java.io.Serializable

/** A collection as a link: enough to show its title and open its details page. */
data class ShortCollectionItem(val id: String?, val name: String?, val slug: String? = null) : Serializable {
    companion object {
        @JvmStatic
        fun fromDto(dto: CollectionDto): ShortCollectionItem = ShortCollectionItem(dto.id, dto.name)
    }
}
