/*
 * Renders the related-content list and the next-episode block from a RelatedContent.State, and
 * turns clicks, scroll-to-end and the player's next/previous commands into the click callbacks or
 * presenter calls. renderState keeps the latest state in lastState. The next-episode click handler
 * and the player's next/previous actions read lastState when they fire, so they act on whatever
 * was rendered last. Each list item is wrapped with a flag that marks whether it is the active
 * item. The player controller is also told whether a next episode and any related items exist.
 */
package com.talnemex.v3.view

import android.support.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.difflist.WithId
import com.talnemex.kotlin.extensions.recyclerview.addOnEndReachedListener
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.RelatedContent
import com.talnemex.v3.items.EpisodeInfo
import com.talnemex.v3.items.ItemWithSelection
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.viewholders.RelatedChannelViewHolder
import com.talnemex.v3.viewholders.RelatedEpisodeViewHolder
import com.talnemex.v3.viewholders.RelatedEventViewHolder
import com.talnemex.viewmodel.player.PlayerController
import com.talnemex.widgets.BaseImageView
import rx.functions.Action0

class RelatedContentView(
    rootView: View,
    private val playerController: PlayerController,
    private val onChannelClick: (OnAirChannelItem) -> Unit,
    private val onEventClick: (ProgramEventItem) -> Unit,
    private val onEpisodeClick: (ShortEpisodeItem) -> Unit
) : MvpView<RelatedContent.Presenter>(), RelatedContent.View {

    private val nextEpisodePreview = rootView.findViewById<BaseImageView>(R.id.nextEpisodePreview)
    private val nextEpisodeTitle = rootView.findViewById<TextView>(R.id.nextEpisodeTitle)
    private val nextEpisodeSubtitle = rootView.findViewById<TextView>(R.id.nextEpisodeSubtitle)
    private val nextEpisodeLayout = rootView.findViewById<LinearLayout>(R.id.nextEpisodeLayout)
    private val relatedContentList = rootView.findViewById<RecyclerView>(R.id.relatedContentList)

    private val adapter = DiffAdapter.create {
        registerSelectable<EpisodeInfo>(R.layout.item_related_episode) { v ->
            RelatedEpisodeViewHolder(v) { episode ->
                onEpisodeClick(episode)
            }
        }
        registerSelectable<OnAirChannelItem>(R.layout.item_related_channel) { v ->
            RelatedChannelViewHolder(v) { channelItem ->
                onChannelClick(channelItem)
            }
        }
        registerSelectable<ProgramEventItem>(R.layout.item_related_catchup) { v ->
            RelatedEventViewHolder(v) { event ->
                onEventClick(event)
            }
        }
    }

    /**
     * Replaced on every renderState; the click handler and the player's next/previous actions read
     * it only when they fire.
     */
    private var lastState = RelatedContent.State()

    init {
        nextEpisodeLayout.setOnClickListener {
            // Reads lastState at click time, so the click opens the next episode of the most
            // recently rendered state.
            lastState.nextEpisode?.let { onEpisodeClick(it) }
        }

        relatedContentList.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@RelatedContentView.adapter
            // The presenter is nullable, so end-of-list events that arrive while no presenter is
            // attached are dropped.
            addOnEndReachedListener { presenter?.onRelatedScrollNearToEnd() }
        }

        // The player's next/previous commands step one item forward or back from the active item
        // in the rendered list.
        playerController.content.setSwitchToNextContent(Action0 {
            switchToContentWithIndexOffset(1)
        })
        playerController.content.setSwitchToPreviousContent(Action0 {
            switchToContentWithIndexOffset(-1)
        })
    }

    // Registers an ItemWithSelection<T> layout, matched by the runtime type of the wrapped item.
    private inline fun <reified T : WithId> DiffAdapterFactory.Builder<Unit>.registerSelectable(
        @LayoutRes layoutRes: Int,
        noinline createHolder: (View) -> TypedViewHolder<ItemWithSelection<T>>
    ) {
        registerGeneric<ItemWithSelection<T>, T>(layoutRes, { it.item }) { createHolder(it) }
    }

    /** The episode to play after the current one, among the listed episodes. */
    private val RelatedContent.State.nextEpisode: ShortEpisodeItem?
        get() = items.filterIsInstance<EpisodeInfo>().firstOrNull { it.id == autoPlayItemId }?.episode

    private fun switchToContentWithIndexOffset(indexOffset: Int) {
        val state = lastState
        // If no item has activeItemId, index is -1: offset 1 gives 0 (the first item), and offset
        // -1 gives -2, which wraps to the last item.
        val index = state.items.indexOfFirst { it.id == state.activeItemId }
        // Wraps around at both ends of the list
        val nextIndex = (index + indexOffset).let {
            when {
                it < 0 -> state.items.size - 1
                it >= state.items.size -> 0
                else -> it
            }
        }
        // getOrNull covers an empty list, where nextIndex becomes 0 or -1 and nothing is clicked.
        // Items of any other type are ignored as well.
        when (val newItem = state.items.getOrNull(nextIndex)) {
            is OnAirChannelItem -> onChannelClick(newItem)
            is ProgramEventItem -> onEventClick(newItem)
            is EpisodeInfo -> onEpisodeClick(newItem.episode)
        }
    }

    override fun renderState(state: RelatedContent.State) {
        lastState = state
        // Only items whose id equals activeItemId are marked as selected.
        adapter.showItems(state.items.map { ItemWithSelection(it, it.id == state.activeItemId) })
        // Without a next episode, the preview, title and subtitle keep their old content; the
        // block is hidden below instead.
        state.nextEpisode?.let { nextEpisode ->
            nextEpisodePreview.setImageEntity(nextEpisode.preview)
            nextEpisodeTitle.text = nextEpisode.name
            nextEpisodeSubtitle.text = nextEpisode.numberLabel(nextEpisodeSubtitle.context)
        }
        // The next episode's block (item_episode_next) shows only when there is one: a movie has none.
        (nextEpisodeLayout.parent as View).visibility = if (state.nextEpisode != null) View.VISIBLE else View.GONE
        // This flag is set from the same condition as the block's visibility, so the player's next
        // control and the block appear together.
        playerController.content.nextEpisodeAvailable.set(state.nextEpisode != null)
        playerController.content.relatedContentAvailable.set(state.items.isNotEmpty())
    }
}
