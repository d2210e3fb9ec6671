package com.talnemex.v3.contract

import com.talnemex.v3.items.MovieDetailsStubItem

/** The short movie details screen: the movie's description and whether it is bookmarked. */
interface MovieDetailsStub {
    interface Presenter {
        fun addToBookmarks()

        fun removeFromBookmarks()
    }

    interface View {
        fun renderState(state: MovieDetailsStubItem)
    }
}
