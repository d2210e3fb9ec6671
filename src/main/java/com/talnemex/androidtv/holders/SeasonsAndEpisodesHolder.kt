/*
 * Drives two linked lists on a series screen: a season selector and one flat episode list built
 * from every season. setSeasons is the entry point: it keeps or picks the selected season,
 * rebuilds the season items and submits all episodes. Picking a season scrolls the episode list to
 * that season's first episode. The episode holder's second callback moves the season selection to
 * that episode's season, so selectedSeasonId keeps both lists in step.
 */
package com.talnemex.androidtv.holders

import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.app.TvApplication
import com.talnemex.difflist.DiffAdapter
import com.talnemex.leanback.R
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.v3.items.EpisodeInfo
import com.talnemex.v3.items.Season
import com.talnemex.v3.items.SeasonItem
import com.talnemex.v3.items.SelectableItem
import com.talnemex.v3.navigation.Router
import com.talnemex.kotlin.extensions.recyclerview.addDivider
import com.talnemex.kotlin.extensions.recyclerview.setupDefaults
import com.talnemex.kotlin.extensions.view.setPaddings
import com.talnemex.kotlin.extensions.view.setVisible

class SeasonsAndEpisodesHolder(
    private val seasonsListView: RecyclerView,
    private val episodesListView: RecyclerView,
    private val router: Router
) {

    /**
     * Episode item width in pixels, also used by scrollToEpisode to center an item.
     */
    private val itemWidth = episodesListView.context.resources.getDimensionPixelSize(R.dimen.item_preview_width)

    private val seasonsAdapter = DiffAdapter.create {
        register(
            SelectableItem::class.java,
            R.layout.item_series_details_season,
            defaultMaxRecycledViews,
            false,
            { root ->
                SeasonViewHolder(root) { selectSeason(it) }
            },
            null
        )
    }

    private val episodesAdapter = DiffAdapter.create {
        register(
            EpisodeInfo::class.java,
            R.layout.item_series_details_episode,
            defaultMaxRecycledViews,
            false,
            { root ->
                root.layoutParams.width = itemWidth
                SeriesDetailsEpisodeViewHolder(
                    root,
                    { router.showPlayer(it.contentIdentity) },
                    { selectSeasonByNumber(it.season.number) }
                )
            },
            null
        )
    }

    /**
     * Last list given to setSeasons, compared by equality so an identical resubmission is ignored.
     */
    private var seasons: List<Season>? = null
    /**
     * Id of the highlighted season; stays null when no season was kept or found active.
     */
    private var selectedSeasonId: String? = null
    private var episodes: List<EpisodeInfo>? = null

    private val seasonsLayoutManager =
        LinearLayoutManagerAndroidTv.createCentered(seasonsListView.context, true)
    private val episodesLayoutManager =
        LinearLayoutManagerAndroidTv.createCentered(episodesListView.context, true)
    /**
     * Screen width in pixels, used to center items in both lists.
     */
    private val screenWidth = DeviceUtils.getScreenSize(TvApplication.instance).x

    init {
        with(seasonsListView) {
            layoutManager = seasonsLayoutManager
            adapter = seasonsAdapter
            setupDefaults()
        }
        with(episodesListView) {
            layoutManager = episodesLayoutManager
            adapter = episodesAdapter
            setupDefaults()
            addDivider(
                resources.getDimensionPixelSize(R.dimen.grid_items_divider_size)
            )
            // Side padding that lets a season item sit in the middle of the screen
            val seasonHorizontalSpace: Int = (screenWidth - resources.getDimensionPixelSize(R.dimen.season_width)) / 2
            // Applied to the seasons list even though it sits in the episodes block. Example: a
            // 1920 px screen and a 320 px season width give 800 px of padding on each side.
            seasonsListView.setPaddings(left = seasonHorizontalSpace, right = seasonHorizontalSpace)
        }
    }

    /**
     * Returns the first season holding any active episode, or null when none is active.
     */
    private fun findActiveSeason(list: List<Season>) = list.firstOrNull { it.episodes.any { it.isActive } }

    private fun selectSeason(season: SeasonItem) {
        // Picking the season that is already selected does nothing, so there is no redundant
        // rebuild or scroll.
        if (selectedSeasonId != season.id) {
            selectedSeasonId = season.id
            updateSeasons(false)
            // Targets the first episode with the same season number; a -1 from indexOfFirst is
            // ignored by scrollToEpisode.
            episodes?.indexOfFirst { it.season.number == season.number }?.let { scrollToEpisode(it) }
        }
    }

    private fun scrollToEpisode(position: Int) {
        // A negative position (no match) leaves the list where it is.
        if (position >= 0) {
            episodesLayoutManager.setFocusPosition(position)
            // Offset that centers the episode item on the screen
            val offset = (screenWidth - itemWidth) /2 - episodesListView.paddingStart
            episodesLayoutManager.scrollToPositionWithOffset(position, offset)
        }
    }

    private fun selectSeasonByNumber(number: Int) {
        seasons?.let { list ->
            list.withIndex().first { it.value.number == number }.let { (index, season) ->
                if (season.id != selectedSeasonId) {
                    selectedSeasonId = season.id
                    // Unlike selectSeason, this does not scroll the episodes, since the change
                    // came from the episode list.
                    seasonsListView.scrollToPosition(index)
                    updateSeasons(false)
                }
            }
        }
    }

    private fun setEpisodes(list: List<EpisodeInfo>) {
        episodes = list
        episodesAdapter.setItems(list)
        // Centers the first active episode; with none active the index is -1 and no scroll
        // happens.
        scrollToEpisode(list.indexOfFirst { it.isActive })
        episodesListView.setVisible(list.isNotEmpty())
    }

    private fun updateSeasons(scroll: Boolean) {
        val list = seasons
            ?.takeIf { it.size > 1 }
            ?.map { SelectableItem(SeasonItem.from(it), isSelected = it.id == selectedSeasonId) }

        list?.let {
            val selectedItemPosition = it.indexOfFirst { it.isSelected }
            seasonsAdapter.setItems(it)
            seasonsLayoutManager.setFocusPosition(selectedItemPosition)
            // Only setSeasons passes true; selection changes from clicks keep the current scroll
            // position.
            if (scroll && selectedItemPosition >= 0) {
                seasonsListView.scrollToPosition(selectedItemPosition)
            }
        }

        seasonsListView.setVisible(list != null)
    }

    fun setSeasons(seasons: List<Season>) {
        if (this.seasons != seasons) {
            this.seasons = seasons
            // A previous selection survives a new list only if its id is still present; otherwise
            // the season with an active episode is chosen.
            val isFound = selectedSeasonId != null && seasons.any { it.id == selectedSeasonId }
            if (!isFound) {
                selectedSeasonId = findActiveSeason(seasons)?.id
            }
            updateSeasons(true)
            // Episodes of all seasons, in season order, form one continuous list.
            setEpisodes(seasons.flatMap { it.episodes })
        }
    }
}
