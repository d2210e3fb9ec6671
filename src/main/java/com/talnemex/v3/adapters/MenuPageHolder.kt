/*
 * Renders one page entry of the main menu: its name, selected state and an icon taken from the
 * page's image entity, its predefined resource or, failing both, a letter drawn from the page
 * name. Every icon is then tinted with the name's text color.
 */
package com.talnemex.v3.adapters

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import android.view.View
import android.widget.TextView
import com.talnemex.app.TvApplication
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.textdrawable.TextDrawable
import com.talnemex.v3.contracts.MainMenu
import com.talnemex.widgets.BaseImageView

/**
 * The click callback is handed to the TypedViewHolder base rather than wired here.
 */
class MenuPageHolder(
        itemView: View,
        onClick: (MainMenu.Item.Page) -> Unit
) : TypedViewHolder<MainMenu.Item.Page>(itemView, onClick) {
    private val name = itemView.findViewById<TextView>(R.id.name)
    private val image = itemView.findViewById<BaseImageView>(R.id.image)

    /**
     * Builds a square, bold text drawable of the name's first letter, with a border.
     */
    private fun getIconFromTitle(name: String, @ColorInt textColor: Int): Drawable {
        // An empty name gives a single space instead of failing in substring; "movies" becomes
        // "M".
        val icon = if (name.isEmpty()) " " else name.substring(0, 1).toUpperCase()
        val textDrawable = TextDrawable.builder(TvApplication.getInstance())
                .beginConfig()
                .fontSizeRes(R.dimen.text_small)
                .textColor(textColor)
                .size(R.dimen.menu_item_icon_size, R.dimen.menu_item_icon_size)
                .bold()
                .withBorderRes(R.dimen.navigation_drawer_border_width)
                .backgroundColorRes(R.color.white_transparent)
                .endConfig()
                .buildRect(icon)
        // Wrapped with DrawableCompat so the tint set in bind also applies to it.
        return DrawableCompat.wrap(textDrawable)
    }

    override fun bind(item: MainMenu.Item.Page) {
        // Set before name.currentTextColor is read below, so a selector text color can match the
        // selected state.
        itemView.isSelected = item.selected
        name.text = item.page.info.name
        val imageEntity = item.page.info.icon
        val icon = item.page.info.predefinedImageRes
        // The first source present wins: image entity, then predefined resource, then the
        // generated letter.
        when {
            imageEntity != null -> image.setImageEntity(imageEntity)
            icon != null -> image.setImageResource(icon)
            else -> image.setImageDrawable(getIconFromTitle(item.page.info.name.orEmpty(), name.currentTextColor))
        }

        ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(name.currentTextColor))
    }
}
