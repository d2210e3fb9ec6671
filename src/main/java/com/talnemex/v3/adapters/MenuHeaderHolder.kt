/*
 * Renders the menu header from a MenuHeader: the current profile's avatar, name and phone, a
 * sign-in entry, an offline label and an arrow showing whether the profile list is open. Views are
 * looked up once when the holder is created, and clicks go to the three callbacks given by the
 * caller.
 */
package com.talnemex.v3.adapters

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.MenuHeader
import com.talnemex.widgets.AvatarView

class MenuHeaderHolder(
        itemView: View,
        private val toggleProfilesMode: () -> Unit,
        private val onAvatarClick: () -> Unit,
        private val signIn: () -> Unit
) : TypedViewHolder<MenuHeader>(itemView) {
    private val profileLayout = itemView.findViewById<LinearLayout>(R.id.profileLayout)
    private val avatar = itemView.findViewById<AvatarView>(R.id.avatar)
    private val name = itemView.findViewById<TextView>(R.id.name)
    private val phone = itemView.findViewById<TextView>(R.id.phone)
    private val arrow = itemView.findViewById<ImageView>(R.id.profileSelectionIndicationArrow)
    private val signInView = itemView.findViewById<FrameLayout>(R.id.signIn)
    private val offlineLabel = itemView.findViewById<LinearLayout>(R.id.offlineLabel)

    /**
     * Listeners are attached once here, and bind only changes what is shown, so rebinding adds
     * none.
     */
    init {
        profileLayout.setOnClickListener { toggleProfilesMode() }
        avatar.setOnClickListener { onAvatarClick() }
        signInView.setOnClickListener { signIn() }
        avatar.ignoreCurrent = true
    }

    override fun bind(item: MenuHeader) {
        val offline = item.offline

        // Offline overrides both auth flags: with offline true and isAuthorized true, the profile
        // layout stays hidden and the offline label below is shown; the sign-in view follows the
        // same rule with isAuthRequired.
        profileLayout.setVisible(!offline && item.isAuthorized)
        avatar.setProfile(item.currentProfile)
        name.text = item.currentProfile?.name
        phone.text = item.currentProfile?.phoneFormatted
        // isNullOrBlank is true for a null phone, so the phone view is hidden both when there is
        // no current profile and when the phone is blank.
        phone.setVisible(!item.currentProfile?.phone.isNullOrBlank())
        signInView.setVisible(!offline && item.isAuthRequired)
        offlineLabel.setVisible(offline)
        arrow.setImageResource(if (item.profilesShown) R.drawable.ic_arrow_drop_up else R.drawable.ic_arrow_drop_down)
    }
}
