package com.talnemex.data.meta.popup

import com.google.gson.JsonObject
import com.talnemex.api.HttpError

/** A message the server asks to show instead of finishing a request, with what the user may do about it. */
class Popup(
    val title: String,
    val body: String,
    val actions: List<PopupAction>
) {
    companion object {
        /**
         * The popup of a failed request: the "popup" of the answer's "meta", or of its first error.
         * Null for other failures.
         */
        fun fromError(error: Throwable): Popup? {
            val body = (error as? HttpError)?.source
                ?.let { runCatching { it.getBodyAs(JsonObject::class.java) as? JsonObject }.getOrNull() }
                ?: return null
            val popup = body.getAsJsonObject("meta")?.getAsJsonObject("popup")
                ?: body.getAsJsonArray("errors")?.firstOrNull()?.asJsonObject?.getAsJsonObject("popup")
                ?: return null
            return Popup(
                title = popup.string("title").orEmpty(),
                body = popup.string("body").orEmpty(),
                actions = popup.getAsJsonArray("actions")?.mapNotNull { PopupAction.fromJson(it.asJsonObject) }.orEmpty()
            )
        }

        internal fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
    }
}

/** What a popup's button does: open a link, or confirm the request with the given id. */
sealed class PopupAction {
    abstract val title: String?

    data class Deeplink(override val title: String?, val url: String?) : PopupAction()

    data class Confirm(override val title: String?, val id: String) : PopupAction()

    companion object {
        fun fromJson(json: JsonObject): PopupAction? = with(Popup) {
            when (json.string("type")) {
                "deeplink" -> Deeplink(json.string("title"), json.string("url"))
                "confirm" -> json.string("id")?.let { Confirm(json.string("title"), it) }
                else -> null
            }
        }
    }
}
