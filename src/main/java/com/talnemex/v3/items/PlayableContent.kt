package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import java.io.Serializable

/**
 * What the player plays: a channel's live stream, a recorded event (catch-up, [parentId] is its
 * channel), a movie, an episode ([parentId] is its series), a trailer, a match highlight or a news video.
 */
data class PlayableContent(
    override val id: String,
    val type: Type,
    val title: String?,
    val subtitle: String? = null,
    val preview: Image? = null,
    val logo: Image? = null,
    val parentId: String? = null,
    val slug: String? = null
) : WithId, Serializable {

    enum class Type(val identityType: ContentIdentity.Type) {
        CHANNEL(ContentIdentity.Type.CHANNEL),
        MOVIE(ContentIdentity.Type.MOVIE),
        EPISODE(ContentIdentity.Type.EPISODE),
        CATCHUP(ContentIdentity.Type.EVENT),
        TRAILER(ContentIdentity.Type.TRAILER),
        HIGHLIGHT(ContentIdentity.Type.HIGHLIGHT),
        NEWS(ContentIdentity.Type.NEWS)
    }

    /** The live channel a recorded event comes from; null for other content. */
    val originId: String? get() = if (type == Type.CATCHUP) parentId else null

    val playerMetadata: PlayerMetadata get() = PlayerMetadata(title, subtitle, preview?.url)

    /** Only a channel plays live. */
    val isLive: Boolean get() = type == Type.CHANNEL

    val identity: ContentIdentity get() = ContentIdentity(id, type.identityType)

    /** Analytics name content by its slug where it has one. */
    val analyticsId: String get() = slug ?: id

    companion object {
        @JvmStatic
        fun fromTrailer(trailer: TrailerItem) =
            PlayableContent(trailer.id, Type.TRAILER, trailer.name, preview = trailer.preview, slug = trailer.slug)

        @JvmStatic
        fun fromHighlight(highlight: MatchHighlightItem) =
            PlayableContent(highlight.id, Type.HIGHLIGHT, highlight.title, highlight.matchName, highlight.preview)
    }
}

/** What the player shows and reports about the content it plays. */
data class PlayerMetadata(val title: String?, val subtitle: String?, val imageUrl: String?) : Serializable
