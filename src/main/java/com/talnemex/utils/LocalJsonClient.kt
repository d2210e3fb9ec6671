package com.talnemex.utils

import android.content.Context
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Reads JSON files shipped in the assets, for answers the app keeps locally.
 */
class LocalJsonClient(context: Context) {
    private val assets = context.applicationContext.assets
    private val gson = Gson()

    fun <T> read(fileName: String, type: Type): T =
        assets.open(fileName).reader().use { gson.fromJson(it, type) }
}
