package com.talnemex.v3.entities

import com.talnemex.api.ApiUser
import com.talnemex.v3.items.ContentIdentity
import rx.Completable
import rx.Single

/** The favourites kept on the server, by kind of content. */
object FavoritesRepository {
    private const val LIMIT = 1000

    /** The server's path segment for a kind: "channels", "movies", "series". */
    private fun path(type: ContentIdentity.Type) = if (type.key.endsWith("s")) type.key else type.key + "s"

    fun getIds(type: ContentIdentity.Type): Single<List<String>> = ApiUser().favoriteIds(path(type), LIMIT)

    fun add(ident: ContentIdentity): Completable = ApiUser().addToFavorites(path(ident.type), ident.id).toCompletable()

    fun remove(ident: ContentIdentity): Completable = ApiUser().removeFromFavorites(path(ident.type), ident.id).toCompletable()
}
