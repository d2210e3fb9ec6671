package com.talnemex.v3.items

import com.talnemex.difflist.WithId

/** A match card: its title, subtitle and picture; [id] is the match it opens. */
data class CardItem2(
    override val id: String,
    val title: String?,
    val subtitle: String? = null,
    val image: Image? = null
) : WithId
