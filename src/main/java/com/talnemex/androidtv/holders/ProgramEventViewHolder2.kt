package com.talnemex.androidtv.holders

import android.view.View
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.v3.items.ProgramEventItem

/** A program event in lists of many channels: shown with its channel's logo. */
class ProgramEventViewHolder2(
    itemView: View,
    transitionListener: ItemTransitionListener<in ProgramEventItem>?
) : ProgramEventViewHolder(itemView, transitionListener, showChannelLogo = true)
