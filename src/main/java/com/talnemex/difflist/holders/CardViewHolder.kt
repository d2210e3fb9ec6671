package com.talnemex.difflist.holders

import android.view.View
import com.talnemex.difflist.TypedViewHolder

/** A holder that shows its layout as it is and binds no data; a click, when handled, gets the item. */
open class CardViewHolder<T>(view: View, onClick: ((T) -> Unit)? = null) : TypedViewHolder<T>(view, onClick) {
    override fun bind(item: T) {}
}
