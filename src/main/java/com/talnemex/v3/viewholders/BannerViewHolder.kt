/*
 * Binds a short banner item to a poster image, with an optional title and subtitle drawn over a
 * shadow strip. The strip is shown only when there is text. In that case the item's horizontal and
 * vertical gravity enums are mapped to Android Gravity constants: these align the text and pin the
 * strip to the top or bottom of its FrameLayout parent. A matching shadow drawable is then chosen.
 */
package com.talnemex.v3.viewholders

import androidx.appcompat.widget.AppCompatTextView
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.utils.TypefaceManager
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.widgets.BaseImageView

class BannerViewHolder(
    itemView: View,
    onItemClick: (ShortBannerItem) -> Unit
) : TypedViewHolder<ShortBannerItem>(itemView, onItemClick) {
    private val poster = itemView.findViewById<BaseImageView>(R.id.poster)
    private val title = itemView.findViewById<AppCompatTextView>(R.id.title)
    private val subtitle = itemView.findViewById<AppCompatTextView>(R.id.subtitle)
    private val shadow = itemView.findViewById<LinearLayout>(R.id.shadow)

    /**
     * The enum-to-Gravity lookups; a null gravity or a value missing from a map falls back to a
     * default in bind.
     */
    private val verticalGravityMap = mapOf(
        ShortBannerItem.VerticalBannerGravity.TOP to Gravity.TOP,
        ShortBannerItem.VerticalBannerGravity.BOTTOM to Gravity.BOTTOM
    )

    private val horizontalGravityMap = mapOf(
        ShortBannerItem.HorizontalBannerGravity.LEFT to Gravity.START,
        ShortBannerItem.HorizontalBannerGravity.CENTER to Gravity.CENTER,
        ShortBannerItem.HorizontalBannerGravity.RIGHT to Gravity.END
    )

    /**
     * Applies a custom title typeface once per holder, and only when the banner_title_font string
     * is non-empty.
     */
    init {
        title.context.getString(R.string.banner_title_font)
            .takeIf { it.isNotEmpty() }
            ?.also { title.typeface = TypefaceManager.get(it) }
    }

    override fun bind(item: ShortBannerItem) {
        title.text = item.title
        subtitle.text = item.subtitle
        poster.setImageEntity(item.poster)

        val titleText = item.title
        val subtitleText = item.subtitle

        // Either text is enough to show the strip. For example, a null title with the subtitle
        // "Sale" still shows it.
        shadow.visible = !titleText.isNullOrEmpty() || !subtitleText.isNullOrEmpty()

        // When hidden, the strip keeps the gravity and background set by its previous bind.
        if (shadow.visible) {
            // Without a horizontal gravity, both lines default to START.
            title.gravity = item.horizontalGravity?.let { horizontalGravityMap[it] } ?: Gravity.START
            subtitle.gravity = item.horizontalGravity?.let { horizontalGravityMap[it] } ?: Gravity.START

            // Without a vertical gravity, the strip defaults to BOTTOM.
            val verticalGravityValue = item.verticalGravity?.let { verticalGravityMap[it] } ?: Gravity.BOTTOM
            val params = shadow.layoutParams as? FrameLayout.LayoutParams
            // The params are reassigned only when the gravity changes, because setting
            // layoutParams requests a new layout. If the parent params are not FrameLayout params,
            // the position is left untouched.
            if (params != null && params.gravity != verticalGravityValue) {
                params.gravity = verticalGravityValue
                shadow.layoutParams = params
            }

            // Only TOP uses the inverted shadow; BOTTOM and null both use the normal one.
            shadow.setBackgroundResource(
                when (item.verticalGravity) {
                    ShortBannerItem.VerticalBannerGravity.TOP -> R.drawable.title_shadow_inverted
                    else -> R.drawable.title_shadow
                }
            )
        }
    }
}
