package com.talnemex.v3.items

/** The logo of a content that has one (a channel, an audio show). */
val ContentToPurchase.logo: Image?
    get() = when (this) {
        is ContentToPurchase.Channel -> logo
        is ContentToPurchase.Audioshow -> logo
        else -> null
    }

/** The poster of a content that has one (a movie, a series, a season). */
val ContentToPurchase.poster: Image?
    get() = when (this) {
        is ContentToPurchase.Movie -> poster
        is ContentToPurchase.Series -> poster
        is ContentToPurchase.Season -> poster
        else -> null
    }
