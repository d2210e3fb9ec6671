package com.talnemex.v3.items

import com.talnemex.v3.dto.VodDto

/** A movie as lists show it. */
interface ShortMovieItem : ShortVodItem, WithContentIdentity {
    override val identity: ContentIdentity get() = ContentIdentity.movie(id)
}

internal fun VodDto.genreNames(): List<String> = genres.orEmpty().mapNotNull { it.name }
