package com.talnemex.recommendations

import android.content.Context
import android.graphics.Bitmap

/**
 * Where the recommendation works find what the app set up (ChannelsManager.init): the repository
 * of recommendations, and the author and logo the app's home-screen channels carry. Each is null
 * until set.
 */
object RecommendationsLocator {
    var repository: RecommendationsRepository? = null
    var channelDetailsForAuthor: ChannelAuthor? = null
    var channelDetailsForLogo: ChannelLogo? = null

    interface ChannelAuthor {
        fun author(): String
    }

    interface ChannelLogo {
        fun logo(context: Context): Bitmap?
    }
}
