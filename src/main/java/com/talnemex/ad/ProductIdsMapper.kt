/*
 * Collects product ids into a set, so duplicate ids collapse.
 */
package com.talnemex.ad

import com.talnemex.v3.dto.subscriptions.ProductDto

internal object ProductIdsMapper {

    operator fun invoke(list: List<ProductDto>): Set<String> = list.map { it.id }.toSet()
}
