package com.talnemex.recommendations

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.talnemex.v3.items.Image
import com.talnemex.widgets.ImageEntity
import java.lang.reflect.Type

/** Gson form of an item's image (an interface): written as the image it is, read back as an Image. */
class ImageEntityJson : JsonSerializer<ImageEntity>, JsonDeserializer<ImageEntity> {
    override fun serialize(src: ImageEntity, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        context.serialize(src as? Image ?: Image(src.imageUrl, refreshRate = src.refreshRate))

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ImageEntity =
        context.deserialize(json, Image::class.java)
}
