/*
 * Fetches a program by id and converts the response into a program info item.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.items.ProgramInfoItem

object LastLoadedProgramCache : LastLoadedItemCache<ProgramInfoItem, String>() {
    override fun load(id: String) = Api().getProgramById(id).map { ProgramInfoItem.fromDto(it) }
}
