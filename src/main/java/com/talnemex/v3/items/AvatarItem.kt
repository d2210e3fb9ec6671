package com.talnemex.v3.items

import com.talnemex.data.AvatarData
import java.io.Serializable

/** An avatar offered for a profile; [image] is its picture's address. */
data class AvatarItem(val id: String, val image: String?) : Serializable {

    companion object {
        /** Null for an avatar the server sent without an id. */
        @JvmStatic
        fun fromData(data: AvatarData): AvatarItem? = data.id.takeIf { it.isNotEmpty() }?.let { AvatarItem(it, data.url) }
    }
}
