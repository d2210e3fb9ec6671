/*
 * Binds a profile item to a card of avatar and name. At construction the avatar view gets the
 * transition name "avatar" and the card gets a CardFocusHelper. The avatar view is also the one
 * view returned by getTransitedViews.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.leanback.R
import com.talnemex.utils.ViewUtils
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.ProfileItem
import com.talnemex.widgets.BaseImageView

/** A profile card: its avatar and name; the avatar takes part in the opening transition. */
class ProfileViewHolder(
    itemView: View,
    transitionListener: ItemTransitionListener<in ProfileItem>
) : DiffViewHolder<ProfileItem>(itemView, transitionListener) {
    private val avatarView: BaseImageView = itemView.findViewById(R.id.avatarView)
    private val nameView: TextView = itemView.findViewById(R.id.name)

    init {
        CardFocusHelper(itemView)
        ViewUtils.setTransitionName(avatarView, "avatar")
    }

    override fun getTransitedViews(): List<View> = listOf(avatarView)

    override fun bind(item: ProfileItem) {
        // The avatar's image wins over the profile's icon. With neither, setImageEntity gets null.
        avatarView.setImageEntity((item.avatar?.image ?: item.icon)?.let { Image(it) })
        // A new profile shows the new_profile string in place of its name.
        nameView.text = if (item.isNew) itemView.context.getString(R.string.new_profile) else item.name
    }
}
