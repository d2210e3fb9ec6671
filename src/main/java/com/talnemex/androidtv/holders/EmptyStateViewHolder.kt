package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.leanback.R

/** The row shown in place of an empty list, with the message the list gives. */
class EmptyStateViewHolder(itemView: View, @StringRes messageId: Int) : TypedViewHolder<Any>(itemView) {
    init {
        itemView.findViewById<TextView>(R.id.text).setText(messageId)
    }

    override fun bind(item: Any) {}
}
