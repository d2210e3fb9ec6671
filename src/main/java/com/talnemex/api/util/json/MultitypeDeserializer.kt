/*
 * Picks a concrete class for polymorphic JSON by reading a discriminator field and calling the
 * parser registered for that field's value. Parsers are collected in a Builder and then fixed by
 * build.
 */
package com.talnemex.api.util.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.HashMap

class MultitypeDeserializer<T> private constructor(
        val distinctByField: String,
        val parsingMap: Map<String, ((context: JsonDeserializationContext, json: JsonElement) -> T)>
) : JsonDeserializer<T> {

    /**
     * Returns null when the context or json is null, when json is not an object, when the field is
     * missing, or when no parser matches. For example, with distinctByField "type", the input
     * {"type":"movie"} uses the parser registered under "movie".
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): T? {
        return if (context == null || json == null)
            null
        else {
            // The value of distinctByField selects the registered parser
            val element = if (json.isJsonObject) json else null
            val key = element
                    ?.asJsonObject
                    ?.getAsJsonPrimitive(distinctByField)
                    ?.asString
            key?.let { parsingMap[it] }?.invoke(context, json)
        }
    }

    class Builder<T> {
        internal val map = HashMap<String, (deserializationContext: JsonDeserializationContext, jsonElement: JsonElement) -> T>()

        private inline fun <reified R : T> parseAs(whenFieldIs: String) =
            registerInternal<R>(whenFieldIs, R::class.java)

        /**
         * Keys go into a HashMap, so registering the same value twice keeps only the later type.
         */
        fun <R : T> registerInternal(whenFieldIs: String, type: Type) {
            map[whenFieldIs] = { context, json -> context.deserialize<R>(json, type) }
        }
    }

    companion object {
        /**
         * Runs the configuration block on a new Builder and hands its map over directly.
         */
        fun <T> build(distinctByField: String, builder: Builder<T>.() -> Unit): MultitypeDeserializer<T> {
            return Builder<T>().apply(builder).map
                    .let { MultitypeDeserializer(distinctByField, it) }
        }
    }
}
