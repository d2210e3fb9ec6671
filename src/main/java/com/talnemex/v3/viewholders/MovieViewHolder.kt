/*
 * Shows a short movie tile through VodViewHolder and adds a favourite marker.
 */
package com.talnemex.v3.viewholders

import android.support.v4.content.ContextCompat
import android.view.View
import com.talnemex.kotlin.extensions.view.setDrawablesResWithColor
import com.talnemex.kotlin.extensions.view.setDrawablesWithColor
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ShortMovieItem

class MovieViewHolder<T : ShortMovieItem>(itemView: View, onItemClick: (T) -> Unit) : VodViewHolder<T>(itemView, onItemClick) {

    override fun bind(item: T) {
        super.bind(item)
        // Both branches run on every bind because holders are reused; a favourite gets the small
        // bookmark tinted with favorite_star, others get setDrawablesWithColor with its default
        // arguments.
        if (item.favorite)
            info.setDrawablesResWithColor(
                R.drawable.bookmark_full_small,
                null,
                ContextCompat.getColorStateList(info.context, R.color.favorite_star)
            )
        else
            info.setDrawablesWithColor()
    }

}
