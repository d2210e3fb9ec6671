/*
 * Shows the player's playback settings and forwards the user's choices to the presenter. Toolbar
 * buttons and list rows call presenter methods, and every call is skipped while no presenter is
 * attached. renderState decides which panels are visible from the selection mode and the playback
 * flags. It also fills the matching list through one of three diff adapters, each of which wraps
 * its items as SelectableItem so the chosen row can be marked.
 */
package com.talnemex.v3.view

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.WithId
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.PlaybackSettings
import com.talnemex.v3.items.PlayerBandwidthItem
import com.talnemex.v3.items.PlayerLanguageItem
import com.talnemex.v3.items.SelectableItem
import com.talnemex.v3.viewholders.PlayerBandwidthItemViewHolder
import com.talnemex.v3.viewholders.PlayerLanguageItemViewHolder
import com.talnemex.widgets.BandwidthProgress
import com.talnemex.widgets.PlayerToolbarHolder

class PlaybackSettingsView(private val toolbarHolder: PlayerToolbarHolder,
                           private val bandwithContainer: ViewGroup,
                           bandwithList: RecyclerView,
                           private val languagesContainer: ViewGroup,
                           private val audiosContainer: ViewGroup,
                           audiosList: RecyclerView,
                           private val subtitlesContainer: ViewGroup,
                           subtitlesList: RecyclerView,
                           private val subtititles: TextView,
                           private val bandwithProgress: BandwidthProgress,
                           private val audioModeContainer: ViewGroup,
                           private val audioModeText: TextView,
                           private val switchToAuto: View) : MvpView<PlaybackSettings.Presenter>(), PlaybackSettings.View {
    /**
     * A click on a bandwidth row sends the row's wrapped item, not the SelectableItem wrapper, to
     * selectBandwidth.
     */
    private val bandwidthAdapter = DiffAdapter.create {
        register(selectable<PlayerBandwidthItem>(), R.layout.player_bandwidth_item, defaultMaxRecycledViews, false, { view -> PlayerBandwidthItemViewHolder(view) { presenter?.selectBandwidth(it.item) } }, null)
    }

    private val audioLanguagesAdapter = DiffAdapter.create {
        register(selectable<PlayerLanguageItem>(), R.layout.player_language_item, defaultMaxRecycledViews, false, { view -> PlayerLanguageItemViewHolder(view) { presenter?.selectAudio(it.item) } }, null)
    }

    /**
     * Uses the same layout and view holder as the audio list, but clicks go to selectSubtitle
     * instead.
     */
    private val subtitlesLanguageAdapter = DiffAdapter.create {
        register(selectable<PlayerLanguageItem>(), R.layout.player_language_item, defaultMaxRecycledViews, false, { view -> PlayerLanguageItemViewHolder(view) { presenter?.selectSubtitle(it.item) } }, null)
    }

    /**
     * Marks items by equality with selected, so a null selection leaves every row unselected, and
     * all duplicates equal to it are marked.
     */
    private fun <T : WithId> mapWithSelection(list: List<T>, selected: T?): List<SelectableItem<T>> =
            list.map { SelectableItem(it, it == selected) }

    /**
     * Casts the raw class to the generic type; because of erasure, all three registrations key on
     * the same runtime class.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> selectable() = SelectableItem::class.java as Class<SelectableItem<T>>

    init {
        toolbarHolder.apply {
            bandwidthSelect.addOnClickListener { presenter?.showBandwidthSelection() }
            languagesSelect.addOnClickListener { presenter?.showLanguageSelection() }
            scaleCenterCrop.addOnClickListener { presenter?.selectScaleType(PlaybackSettings.ScaleType.CENTER_CROP) }
            scaleFullWide.addOnClickListener { presenter?.selectScaleType(PlaybackSettings.ScaleType.FIT_XY) }
            scaleOriginal.addOnClickListener { presenter?.selectScaleType(PlaybackSettings.ScaleType.CENTER_INSIDE) }
        }

        // The adapters are attached in init, so they are ready before the first renderState.
        bandwithList.adapter = bandwidthAdapter
        audiosList.adapter = audioLanguagesAdapter
        subtitlesList.adapter = subtitlesLanguageAdapter
    }

    override fun renderState(state: PlaybackSettings.State) {
        val mode = state.selectionMode

        // The status banner appears only while playing with no selection panel open, and only when
        // the stream is audio-only or buffering.
        audioModeContainer.setVisible((state.audioOnly || state.isBuffering) && mode == null && state.isPlaying)
        bandwithContainer.setVisible(mode is PlaybackSettings.SelectionMode.BandwidthSelection)
        languagesContainer.setVisible(mode is PlaybackSettings.SelectionMode.LanguageSelection)
        switchToAuto.setVisible(state.isBuffering && state.canSwitchToAuto && mode == null && state.isPlaying)
        toolbarHolder.bandwidthSelect.visible = state.hasBandwidthOptions && state.isPlaying
        toolbarHolder.languagesSelect.visible = state.hasLanguageOptions && state.isPlaying

        when (mode) {
            is PlaybackSettings.SelectionMode.BandwidthSelection -> {
                bandwidthAdapter.showItems(mapWithSelection(mode.bandwidths, mode.selected))
                // The progress widget marks mode.active, while the list highlights mode.selected,
                // so the two can differ; if active is not in the list, -1 is passed on.
                val selectedIndex = mode.bandwidths.indexOfFirst { it == mode.active }
                bandwithProgress.seItemsCount(mode.bandwidths.size)
                bandwithProgress.selectItem(selectedIndex)
                // The progress widget is shown only when at least one option has the auto flag
                // set.
                bandwithProgress.setVisible(mode.bandwidths.any(PlayerBandwidthItem::auto))
            }
            is PlaybackSettings.SelectionMode.LanguageSelection -> {
                audiosContainer.setVisible(mode.audios.isNotEmpty())
                audioLanguagesAdapter.showItems(mapWithSelection(mode.audios, mode.selectedLanguage))
                subtitlesContainer.setVisible(mode.subtitles.isNotEmpty())
                subtitlesLanguageAdapter.showItems(mapWithSelection(mode.subtitles, mode.selectedSubtitle))
            }
            else -> if (state.isBuffering) {
                val lowConnectionText = resources.getString(R.string.low_connection)
                val text = if (state.canSwitchToAuto) {
                    "$lowConnectionText ${resources.getString(R.string.recommend_switch_to_auto)}"
                } else {
                    lowConnectionText
                }
                audioModeText.apply {
                    this.text = text
                    maxLines = 1
                }
            } else if (state.audioOnly) {
                audioModeText.text = resources.getString(R.string.stream_audio_only)
            }
        }
    }

    /**
     * Shows only the button for the next type in the cycle CENTER_CROP, FIT_XY, CENTER_INSIDE. For
     * example, FIT_XY shows scaleOriginal, which selects CENTER_INSIDE. Any other value hides all
     * three buttons.
     */
    override fun showCurrentScaleType(scaleType: PlaybackSettings.ScaleType) {
        toolbarHolder.apply {
            scaleOriginal.visible = scaleType == PlaybackSettings.ScaleType.FIT_XY
            scaleCenterCrop.visible = scaleType == PlaybackSettings.ScaleType.CENTER_INSIDE
            scaleFullWide.visible = scaleType == PlaybackSettings.ScaleType.CENTER_CROP
        }
    }

    override fun showSubtitles(text: String?) {
        subtititles.text = text
        // The text is set even when it is null or blank, but then the view is hidden.
        subtititles.setVisible(text?.isNotBlank() ?: false)
    }
}
