package com.talnemex.difflist

import java.io.Serializable

/** Identities made from a bare id, as links carry them: no slug. */
object IdentityFactory {
    private data class IdOnly(override val id: String, override val slug: String? = null) : WithIdAndSlug, Serializable

    fun fromId(id: String): WithIdAndSlug = IdOnly(id)
}
