/*
 * Shows every given avatar in a six-column focusable grid and calls onSelected with the avatar
 * whose cell is clicked. The layout manager, adapter, divider and paddings are all set on the list
 * in onCreateView before the view is returned. The top guideline margin is used twice: as the
 * scroll offset for the focused cell and as the list's top padding.
 */
package com.talnemex.androidtv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManagerAndroidTv
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.androidtv.list.core.ScrollToFocusHelper
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.leanback.R
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.utils.AdapterFactory
import com.talnemex.v3.items.AvatarItem
import com.talnemex.widgets.AvatarView
import com.talnemex.utils.ViewUtils
import com.talnemex.kotlin.extensions.view.inflate
import com.talnemex.kotlin.extensions.view.children
import com.talnemex.kotlin.extensions.recyclerview.addDivider

/**
 * A dialog which displays all available avatars and returns selected one
 *
 * @param avatars An avatars list to select
 * @param onSelected An action executed when avatar is selected
 */
class ProfileAvatarSelectionDialog(
    private val avatars: List<AvatarItem>,
    private val onSelected: (AvatarItem) -> Unit
) : DialogFragment() {
    override fun getTheme(): Int = R.style.GuidedScreenDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dialog_avatar_selection, container, false)
        val list = view.findViewById<ExtendedRecyclerView>(R.id.list)

        // The same pixel value serves as the focus scroll offset and the top padding, which keeps
        // the first row and the focused row on one line.
        val topMarginPx = resources.getDimensionPixelOffset(R.dimen.leanback_top_guideline)
        val height = DeviceUtils.getDisplaySize(list.context).y
        // Six is the column count.
        list.layoutManager = GridLayoutManagerAndroidTv(
            view.context,
            6,
            ScrollToFocusHelper.createVerticalWithOffset(topMarginPx)
        )

        // Each cell inflates item_avatar, and the bind block runs for each item shown.
        list.adapter = AdapterFactory.createAdapter(
            avatars,
            { this.inflate(R.layout.item_avatar) }
        ) { view, item: AvatarItem ->
            CardFocusHelper(view, 1.2f)
            view.findViewById<AvatarView>(R.id.avatarView).setAvatar(item)
            // The listener is set again on every bind, so the callback gets the item at the cell's
            // current position and not one from a reused view.
            view.setOnClickListener { onSelected(item) }
        }

        list.addDivider(resources.getDimensionPixelSize(R.dimen.grid_items_divider_size))
        // The bottom padding is the display height minus the top margin. For example, a height of
        // 1080 and a margin of 100 give 980, which leaves room for the last rows to scroll up to
        // the top offset.
        ViewUtils.setPaddings(list, top = topMarginPx, bottom = height - topMarginPx)
        return view
    }
}
