/*
 * Parses JSON as TParsed through the Gson context and passes the result to wrap. A null context or
 * null parse result yields null without calling wrap.
 */
package com.talnemex.api.util.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class WrapperTypeDeserializer<TWrapper, TParsed>(
        val clazz: Class<TParsed>,
        val wrap: (TParsed) -> TWrapper
) : JsonDeserializer<TWrapper> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TWrapper? {
        return context?.deserialize<TParsed>(json, clazz)?.let(wrap)
    }
}
