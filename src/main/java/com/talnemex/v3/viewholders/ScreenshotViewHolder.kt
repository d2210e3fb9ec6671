/*
 * Displays one screenshot Image by passing it to the poster image view each time the row is bound;
 * the row has no click handling of its own.
 */
package com.talnemex.v3.viewholders

import android.view.View
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.Image
import com.talnemex.widgets.BaseImageView

class ScreenshotViewHolder(
    itemView: View
) : TypedViewHolder<Image>(itemView) {
    private val image = itemView.findViewById<BaseImageView>(R.id.poster)

    override fun bind(item: Image) {
        image.setImageEntity(item)
    }
}
