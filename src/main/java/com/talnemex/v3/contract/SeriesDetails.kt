package com.talnemex.v3.contract

import com.talnemex.v3.items.EpisodeInfo
import com.talnemex.v3.items.SeriesDetailsItem
import com.talnemex.v3.items.WatchAvailabilityState

/** What the series details screen is opened with: the series itself, or one of its episodes. */
sealed class SeriesDetailsArgs {
    abstract val id: String

    data class Series(override val id: String) : SeriesDetailsArgs()

    data class Episode(override val id: String) : SeriesDetailsArgs()
}

/**
 * The series with the user's progress, the episode to play next ([currentEpisode]; null when the series
 * has none), whether it can be watched, and whether the series is a favorite.
 */
data class SeriesDetailsState(
    val details: SeriesDetailsItem,
    val currentEpisode: EpisodeInfo?,
    val availability: WatchAvailabilityState,
    val isFavorite: Boolean
)

/** What the series details view asks of its presenter. */
interface SeriesDetailsPresenterContract {
    fun playNext()

    fun addToFavorites()

    fun removeFromFavorites()

    // the view's call

    fun onPlayClick() = playNext()
}

typealias SeriesDetailsPresenter2 = SeriesDetailsPresenterContract

/** The series details view. */
interface SeriesDetailsViewContract {
    val pinCodeView: PinCodeValidatorContract?

    fun showState(state: SeriesDetailsState)

    fun openEpisode(episode: EpisodeInfo)

    // the presenter's calls

    fun showDetails(state: SeriesDetailsState) = showState(state)

    fun playEpisode(episode: EpisodeInfo) = openEpisode(episode)
}
