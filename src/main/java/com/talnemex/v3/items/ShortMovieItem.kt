package com.talnemex.v3.items

import com.talnemex.v3.dto.VodDto

/** A movie as lists show it. */
interface ShortMovieItem : ShortVodItem

internal fun VodDto.genreNames(): List<String> = genres.orEmpty().mapNotNull { it.name }
