package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import java.io.Serializable

/** A trailer of a movie or series, played on its own page. */
data class TrailerItem(
    override val id: String,
    val slug: String?,
    val name: String?,
    val preview: Image?
) : WithId, Serializable
