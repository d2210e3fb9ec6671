/*
 * Shows a section header titled downloaded or in progress. During delete selection it also shows a
 * mark that selects the whole section. The header reacts to clicks only while selection is active,
 * and then hands its WithDeleteMark to onDeleteMarkClick.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R

class HeaderViewHolder(
        itemView: View,
        onDeleteMarkClick: (WithDeleteMark<Header>) -> Unit
) : TypedViewHolder<WithDeleteMark<Header>>(itemView) {
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val deleteMark = itemView.findViewById<ImageView>(R.id.deleteMark)
    /**
     * A single listener is built once and reused across binds. It passes whichever item is
     * currently bound.
     */
    private val clickListener = View.OnClickListener {
        item?.let(onDeleteMarkClick)
    }

    override fun bind(item: WithDeleteMark<Header>) {
        // Setting a null listener leaves an Android view clickable, so the next line resets the
        // clickable flag explicitly.
        itemView.setOnClickListener(if (item.markedToDelete != null) clickListener else null)
        itemView.isClickable = item.markedToDelete != null
        title.setText(if (item.item.completed) R.string.downloaded else R.string.progress_download)
        deleteMark.setVisible(item.markedToDelete != null)
        deleteMark.setImageResource(if (item.markedToDelete == true) R.drawable.ic_icon_check_circle else R.drawable.ic_icon_check_circle_empty)
    }
}
