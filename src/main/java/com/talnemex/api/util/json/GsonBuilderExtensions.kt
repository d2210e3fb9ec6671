/*
 * Registers custom deserializers on a GsonBuilder, taking the target classes from reified type
 * parameters. The multitype variant also covers subclasses of T, while the wrapper variant matches
 * TWrapper exactly.
 */
package com.talnemex.api.util.json

import com.google.gson.GsonBuilder

private inline fun <reified T> GsonBuilder.multitypeDeserializer(
        distinctByField: String, noinline build: MultitypeDeserializer.Builder<T>.() -> Unit) : GsonBuilder =
    registerTypeHierarchyAdapter(T::class.java, MultitypeDeserializer.build(distinctByField, build))

private inline fun <reified TWrapper, reified TItem> GsonBuilder.wrapperDeserializer(noinline wrap: (item:TItem) -> TWrapper): GsonBuilder =
    registerTypeAdapter(TWrapper::class.java, WrapperTypeDeserializer(TItem::class.java, wrap))
