/*
 * Adds two views to the details container: a list of rows first, then a news view. renderContent
 * turns the state's content into rows through a diffing adapter. A movie gets a header, at most
 * one download row and a footer. A series gets a header, a download action and a footer. An event
 * gets the channel header followed by its catch-up and future events. News and any other content
 * give an empty list, and the news view is shown only for news. The movie last rendered is kept in
 * a field, so the download row's click can pause or resume it later.
 */
package com.talnemex.v3.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.WithId
import com.talnemex.smartphone.R
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.contracts.PlayerScreen
import com.talnemex.v3.items.ActionsBottomBarState
import com.talnemex.v3.items.ChannelDetailsHeaderItem
import com.talnemex.v3.items.MovieDetailsFooterItem
import com.talnemex.v3.items.MovieDetailsHeaderItem
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SeriesDetailsFooterItem
import com.talnemex.v3.items.SeriesDetailsHeaderItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ChannelDetailsEventItemViewHolder
import com.talnemex.v3.viewholders.ChannelDetailsHeaderViewHolder
import com.talnemex.v3.viewholders.MovieDetailsFooterViewHolder
import com.talnemex.v3.viewholders.MovieDetailsHeaderViewHolder
import com.talnemex.v3.viewholders.SeriesDetailsFooterViewHolder
import com.talnemex.v3.viewholders.vodDetailsHeaderHolder

/**
 * The details under the player, as one list: a movie's or a series' header and description with its trailers; an
 * event's channel and its other airings; a news item's title, date and text. A channel's and a match's details have
 * their own holders.
 */
class PlayerContentDetailsHolder(
    detailsContainer: ViewGroup,
    private val router: Router,
    addToFavorites: () -> Unit,
    removeFromFavorites: () -> Unit,
    private val onProductClick: (ProductItem) -> Unit,
    private val onPayButtonClick: (ProductItem) -> Unit,
    private val onChannelClick: (OnAirChannelItem) -> Unit,
    onEventClick: (ProgramEventItem) -> Unit,
    onTrailerClick: (TrailerItem) -> Unit,
    private val downloadMovie: (MovieDetailsItem) -> Unit,
    private val pauseMovieDownload: (MovieDetailsItem) -> Unit,
    private val resumeMovieDownload: (MovieDetailsItem) -> Unit,
    private val deleteMovieDownload: (MovieDetailsItem) -> Unit,
    private val renewMovieDownload: (MovieDetailsItem) -> Unit,
    private val onDownloadSeriesClick: (SeriesDetailsWithDownloads) -> Unit,
    private val dialogsHolder: ScreenDialogsHolder
) {
    /**
     * The list takes the full width, and its height wraps its rows.
     */
    private val list = RecyclerView(detailsContainer.context).also {
        it.id = R.id.list
        detailsContainer.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Inflated without attaching, then added after the list, so the news view follows the list in
     * the container.
     */
    private val newsView = LayoutInflater.from(detailsContainer.context)
        .inflate(R.layout.player_news_details, detailsContainer, false)
        .also { detailsContainer.addView(it) }
    private val newsHolder = PlayerNewsDetailsHolder(newsView)

    /**
     * Rows are matched to layouts by item class. The movie and series headers share one layout but
     * use different holders, and only the movie header gets the favourites callbacks.
     */
    private val adapter = DiffAdapter.create {
        register<ChannelDetailsHeaderItem>(R.layout.item_channel_details_header) { ChannelDetailsHeaderViewHolder(it, addToFavorites, removeFromFavorites) }
        register<ProgramEventItem>(R.layout.item_channel_details_event) { ChannelDetailsEventItemViewHolder(it, onEventClick) }
        register<MovieDetailsHeaderItem>(R.layout.item_vod_details_header) { MovieDetailsHeaderViewHolder(it, addToFavorites, removeFromFavorites) }
        register<MovieDetailsFooterItem>(R.layout.item_movie_details_footer) { MovieDetailsFooterViewHolder(it, onTrailerClick) }
        register<SeriesDetailsHeaderItem>(R.layout.item_vod_details_header) { vodDetailsHeaderHolder(it) }
        register<SeriesDetailsFooterItem>(R.layout.item_series_details_footer) { SeriesDetailsFooterViewHolder(it, onTrailerClick, false) }
        register<PlayerScreen.DownloadState.Active>(R.layout.item_movie_downloading_state) {
            // The active download state is itself the row. A click resumes the download if it is
            // paused and pauses it otherwise, using the movie read at click time; with no movie
            // stored, the click does nothing.
            MovieDownloadingStateViewHolder(it) { state -> movie?.let { m -> if (state.paused) resumeMovieDownload(m) else pauseMovieDownload(m) } }
        }
        // Both the movie and the series download actions are shown as rows of this type.
        register<ActionsBottomBarState.Action>(R.layout.item_bottom_bar_action) { BottomBarActionViewHolder(it) {} }
    }

    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
    }

    /** The movie shown, whose download the download state's line pauses or resumes. */
    private var movie: MovieDetailsItem? = null

    /** The line for the movie's download: its progress, or the action its state offers. */
    private fun movieDownloadItems(content: PlayerScreen.Content.Movie): List<WithId> {
        val item = content.item
        // Stored as a side effect of building the rows; the Active row's click reads it later.
        movie = item
        // A delete confirmation whose message is the movie's name. Its delete button calls
        // deleteMovieDownload. It is shared by the Downloaded state and by an Expired state that
        // can't be renewed.
        val deleteAlert = {
            dialogsHolder.showAlertOnce {
                setMessage(item.info.name)
                setPositiveButton(R.string.delete) { _, _ -> deleteMovieDownload(item) }
            }
        }
        // Gives zero or one row. The Unavailable state gives none, so a movie then has just its
        // header and footer.
        return listOfNotNull(when (val state = content.downloadState) {
            is PlayerScreen.DownloadState.Active -> state
            PlayerScreen.DownloadState.Available -> downloadAction(R.drawable.ic_icon_download, R.string.download) { downloadMovie(item) }
            PlayerScreen.DownloadState.Downloaded -> downloadAction(R.drawable.ic_icon_check_circle, R.string.downloaded, deleteAlert)
            is PlayerScreen.DownloadState.Expired -> if (state.renewable) {
                downloadAction(R.drawable.ic_error_outline, R.string.renew_download) { renewMovieDownload(item) }
            } else {
                downloadAction(R.drawable.ic_error_outline, R.string.delete, deleteAlert)
            }
            PlayerScreen.DownloadState.Unavailable -> null
        })
    }

    /**
     * The label is resolved to a string when the row is built, not when it is drawn.
     */
    private fun downloadAction(iconRes: Int, textRes: Int, onClick: () -> Unit) =
        ActionsBottomBarState.Action(iconRes, list.context.getString(textRes), onClick)

    /**
     * Example: a movie that is downloading gives three rows (header, progress, footer), while an
     * unavailable download gives two.
     */
    fun renderContent(state: PlayerScreen.State) {
        adapter.showItems(when (val content = state.content) {
            is PlayerScreen.Content.Movie -> listOf<WithId>(MovieDetailsHeaderItem(content.item.info.base, content.item.isFavorite)) +
                    movieDownloadItems(content) + MovieDetailsFooterItem(content.item.info.base)
            is PlayerScreen.Content.Series -> listOf(SeriesDetailsHeaderItem(content.item.details.info.base),
                    downloadAction(R.drawable.ic_icon_download, R.string.download) { onDownloadSeriesClick(content.item) },
                    SeriesDetailsFooterItem(content.item.details.info.base))
            is PlayerScreen.Content.Event -> listOf<WithId>(ChannelDetailsHeaderItem(content.item.channel.info, content.item.channel.favorite)) +
                    content.item.catchupEvents + content.item.futureEvents
            else -> emptyList()
        })
        val news = state.content as? PlayerScreen.Content.News
        newsView.visibility = if (news != null) android.view.View.VISIBLE else android.view.View.GONE
        // Called for every content, with null when the content is not news, and always with an
        // empty second list.
        newsHolder.renderContent(news, emptyList())
    }
}
