package com.talnemex.v3.dto.subscriptions

import com.talnemex.v3.dto.NamedDto
import com.talnemex.v3.dto.NestedProductDto

/** A rent or purchase of one piece of content: its plan (with the product), the content, and when access ends. */
class PurchaseDto(
    val id: String = "",
    val status: String? = null,
    val plan: NestedProductDto = NestedProductDto(),
    val movie: NamedDto = NamedDto(),
    val endsAt: String? = null
)
