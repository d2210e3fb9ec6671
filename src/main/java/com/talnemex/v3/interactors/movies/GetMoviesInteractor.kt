package com.talnemex.v3.interactors.movies

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ShortMovieItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.params.VodParams
import rx.Single

/** A page of movies (by [VodParams] offset and limit), of the filters' genres, languages and countries when given. */
class GetMoviesInteractor(private val api: Api = Api()) : SingleInteractor<List<ShortMovieItem>, VodParams> {
    override fun interact(params: VodParams): Single<List<ShortMovieItem>> =
        api.getMovies(params.offset, params.limit, params.filters)
            .map { list -> list.map { ShortMoviePosterItem.fromDto(it) } }
}
