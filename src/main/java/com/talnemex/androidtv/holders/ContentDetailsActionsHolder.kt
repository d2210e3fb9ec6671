/*
 * Drives the action row of a content details screen: a watch button delegated to
 * WatchButtonHolder, a trailer button, vote up and down buttons and an optional favorite button.
 * Callers push state through bind. It stores the trailer, favorite, votable and vote values,
 * rebinds the watch button unless skipAvailability is set, then repaints the favorite and vote
 * icons and restores focus. Icons are rebuilt as drawables tinted by selected and focused state,
 * so a shared focus listener repaints them whenever focus moves among those buttons. Click
 * handlers read the stored fields, so they act on values from the latest bind.
 */
package com.talnemex.androidtv.holders

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.talnemex.leanback.R
import com.talnemex.v3.items.WatchAvailabilityState as Availability
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.VoteItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView
import com.talnemex.kotlin.extensions.view.isVisible

class ContentDetailsActionsHolder(
    private val rootView: ViewGroup,
    private val router: Router,
    private val favoriteIconRes: Int? = null,
    private val defaultIconRes: Int? = null,
    private val spaceVisible: Boolean = true,
    private val onPlayClick: () -> Unit,
    private val onVoteUpClick: () -> Unit = {},
    private val onVoteDownClick: () -> Unit = {},
    private val addToFavorites: () -> Unit = {},
    private val removeFromFavorites: () -> Unit = {},
    private val favoriteButton: ImageButton? = null,
    private val skipAvailability: Boolean = false,
    private val votesHidden: Boolean = false,
    private val leftImage: BaseImageView? = null,
    private val centerImage: BaseImageView? = null,
    private val rightImage: BaseImageView? = null,
    private val titleView: TextView? = null
) {
    // rootView must contain the voteUp, voteDown, trailer, space and watch views, because these
    // lookups are stored into non-null properties at construction.
    private val voteUpButton: ImageButton = rootView.findViewById<ImageButton>(R.id.voteUp)
    private val voteDownButton: ImageButton = rootView.findViewById<ImageButton>(R.id.voteDown)
    private val trailerButton: Button = rootView.findViewById<Button>(R.id.trailer)
    private val spaceView: Space = rootView.findViewById<Space>(R.id.space)

    private val watchButtonHolder = WatchButtonHolder(
        rootView.findViewById<Button>(R.id.watch),
        router,
        onPlayClick,
        leftImage,
        centerImage,
        rightImage,
        titleView
    )
    // listOfNotNull drops a missing favoriteButton. The vote buttons are not in this list, so
    // focus on a vote button does not stop restoreFocus from moving focus to the watch button.
    private val actionViews = listOfNotNull(watchButtonHolder.view, trailerButton, favoriteButton)

    private var trailerItem: TrailerItem? = null
    // When this is null, the favorite click handler treats it like false and calls addToFavorites.
    private var isFavorite: Boolean? = null
    // When this is false, updateVotes leaves both vote buttons exactly as they were.
    private var isVotable = false
    private var vote: VoteItem? = null

    // Moves focus to the watch button when it has just appeared and no other action holds focus.
    private fun restoreFocus(wasVisible: Boolean) {
        // wasVisible is captured at the start of bind, before watchButtonHolder.bind can change
        // visibility. rootView.hasFocus is true when focus is anywhere inside the row.
        if (!wasVisible && watchButtonHolder.view.isVisible && rootView.hasFocus()) {
            if (actionViews.all { !it.isFocused }) {
                watchButtonHolder.view.requestFocus()
            }
        }
    }

    // Wraps the loaded drawable and tints it with SRC_IN, so only the icon's opaque shape takes
    // the resolved color. Returns null if the resource yields no drawable.
    private fun createIcon(iconRes: Int, selected: Boolean, focused: Boolean): Drawable? {
        val context = rootView.context
        val icon = ResourcesCompat.getDrawable(context.resources, iconRes, null)
        return icon?.let {
            DrawableCompat.wrap(it)
                .apply {
                    DrawableCompat.setTint(
                        this,
                        context.resolveIconColor(selected, focused)
                    )
                    DrawableCompat.setTintMode(this, PorterDuff.Mode.SRC_IN)
                }
        }
    }

    // Focus is read from the button itself, so the tint reflects whether this button is currently
    // focused. Each call also makes the button visible.
    private fun updateVoteDown(selected: Boolean) {
        val icon = if (selected) {
            createIcon(R.drawable.ic_vote_down_on, true, voteDownButton.hasFocus())
        } else {
            createIcon(R.drawable.ic_vote_down, false, voteDownButton.hasFocus())
        }
        voteDownButton.isVisible = true
        voteDownButton.setImageDrawable(icon)
    }

    private fun updateVoteUp(selected: Boolean) {
        val icon = if (selected) {
            createIcon(R.drawable.ic_vote_up_on, true, voteUpButton.hasFocus())
        } else {
            createIcon(R.drawable.ic_vote_up, false, voteUpButton.hasFocus())
        }
        voteUpButton.isVisible = true
        voteUpButton.setImageDrawable(icon)
    }

    // Both callers pass votesHidden as hidden, so the favorite button hides together with the
    // votes. If the chosen icon resource is null, the button keeps its previous drawable but is
    // still shown.
    private fun updateFavoriteButton(hidden: Boolean, favorite: Boolean?) {
        favoriteButton?.also { button ->
            if (hidden) {
                button.isVisible = false
            } else {
                val focused = button.isFocused
                val iconRes = if (favorite == true) {
                    favoriteIconRes
                } else {
                    defaultIconRes
                }
                val icon = iconRes?.let {
                    createIcon(
                        it,
                        favorite == true,
                        focused
                    )
                }
                icon?.also(button::setImageDrawable)
                button.isVisible = true
            }
        }
    }

    private fun updateVotes(item: VoteItem?) {
        if (isVotable && !votesHidden) {
            // For example, UP marks only the up icon as selected. A null vote, or any other value,
            // draws both icons unselected.
            when (item) {
                VoteItem.UP -> {
                    updateVoteUp(true)
                    updateVoteDown(false)
                }
                VoteItem.DOWN -> {
                    updateVoteUp(false)
                    updateVoteDown(true)
                }
                else -> {
                    updateVoteUp(false)
                    updateVoteDown(false)
                }
            }
        }
    }

    fun bind(
        availability: Availability,
        info: PlayableContentInfo? = null,
        showWatch: Boolean = false,
        isVotable: Boolean = false,
        trailer: TrailerItem? = null,
        isFavorite: Boolean? = null,
        vote: VoteItem? = null
    ) {
        // The stored fields are assigned before any update, so the focus and click listeners see
        // the new state. restoreFocus runs after the watch bind so it compares the old and new
        // visibility.
        val wasVisible = watchButtonHolder.view.isVisible
        this.trailerItem = trailer
        this.isFavorite = isFavorite
        this.isVotable = isVotable
        this.vote = vote
        if (!skipAvailability) {
            watchButtonHolder.bind(availability, info, showWatch)
        }
        updateFavoriteButton(votesHidden, isFavorite)
        restoreFocus(wasVisible)
        updateVotes(vote)
        trailerButton.isVisible = trailer != null
    }

    // Any focus change on a vote or favorite button repaints all of these icons, because their
    // tint depends on focus. The listener ignores which view changed and whether it gained or lost
    // focus.
    private val isFavoriteFocused: View.OnFocusChangeListener = View.OnFocusChangeListener { _, _ ->
        updateVotes(vote)
        updateFavoriteButton(votesHidden, isFavorite)
    }

    // This block runs after isFavoriteFocused is initialized, because it is declared later, so the
    // listener assigned below is never null.
    init {
        spaceView.isVisible = spaceVisible
        with(trailerButton) {
            setOnClickListener {
                trailerItem?.also { router.showTrailerPlayer(it) }
            }
        }

        voteUpButton.onFocusChangeListener = isFavoriteFocused
        voteDownButton.onFocusChangeListener = isFavoriteFocused
        favoriteButton?.onFocusChangeListener = isFavoriteFocused
        voteUpButton.setOnClickListener {
            onVoteUpClick()
        }
        voteDownButton.setOnClickListener {
            onVoteDownClick()
        }
        favoriteButton?.setOnClickListener {
            // The choice uses the stored isFavorite. The icon only changes after the caller binds
            // again with the new value.
            if (isFavorite == true) {
                removeFromFavorites()
            } else {
                addToFavorites()
            }
        }
    }

    companion object {
        /**
         * Selected and focused gives the focused star color. Selected alone gives the star color.
         * Focused alone gives the inactive focused text color. Neither gives the border color.
         */
        private fun Context.resolveIconColor(selected: Boolean, focused: Boolean): Int {
            return ContextCompat.getColor(
                this,
                when {
                    selected && focused -> R.color.leanback_favorite_star_focused
                    selected -> R.color.leanback_favorite_star
                    focused -> R.color.leanback_content_action_focused_inactive_text
                    else -> R.color.content_action_icon_border
                }
            )
        }
    }
}
