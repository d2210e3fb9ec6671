package tv.app.core.content

import com.talnemex.leanback.items.MediaFileItem
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.PlayableContentInfo
import java.util.Date

/** What the player screen plays: the content's [details] and the [source] it is played from. */
data class PlayerContent(val details: Details, val source: Source) {

    /**
     * The content as the screen shows it. [originalId] is the id it was asked by when that differs
     * (e.g. a deep link); [relatedContent] is what can be switched to; [events] the program of a
     * live channel.
     */
    data class Details(
        val id: String,
        val identity: ContentIdentity,
        val name: String?,
        val displayName: String? = null,
        val originalId: String? = null,
        val previewImage: Image? = null,
        val logoImage: Image? = null,
        val relatedContent: List<WithContentIdentity> = emptyList(),
        val events: List<Event>? = null
    )

    /** An event of a channel's program. */
    data class Event(val id: String, val title: String?, val startAt: Date)

    sealed class Source {
        /** A catalogue content, played from the stream the backend gives for it. */
        data class Content(val info: PlayableContentInfo) : Source()

        /** A local media file. */
        data class MediaFile(val file: MediaFileItem) : Source()
    }
}
