package com.talnemex.libcommonutils.images

import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import com.talnemex.baselib.app.ApplicationBase

/**
 * The image loaders of the app: the default one, one for small icons with its own memory cache,
 * so posters don't push icons out, and one for images kept for offline use, also with its own cache.
 */
object PicassoHolder {
    private const val ICON_CACHE_SIZE = 4 * 1024 * 1024
    private const val OFFLINE_CACHE_SIZE = 8 * 1024 * 1024

    private val context get() = ApplicationBase.getTypedInstance<ApplicationBase>()

    val defaultPicasso: Picasso by lazy { Picasso.with(context) }

    val iconPicasso: Picasso by lazy { Picasso.Builder(context).memoryCache(LruCache(ICON_CACHE_SIZE)).build() }

    val offlinePicasso: Picasso by lazy { Picasso.Builder(context).memoryCache(LruCache(OFFLINE_CACHE_SIZE)).build() }
}
