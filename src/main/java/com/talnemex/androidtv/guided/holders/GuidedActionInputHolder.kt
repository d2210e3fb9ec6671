/*
 * Binds an action row with an optional icon from a URL, an optional switch and a loading
 * indicator. Every bind sets the visibility of each part, so a recycled row keeps nothing from the
 * previous item. A click runs the optional action, then the shared callback.
 */
package com.talnemex.androidtv.guided.holders

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R

/**
 * Holds [GuidedAction.WithIcon]: title, description, an icon loaded from its URL, a switch when
 * the action has one, and a loading indicator. A click calls the action's click and then
 * [onAnyActionClick].
 */
internal class GuidedActionInputHolder(itemView: View, private val onAnyActionClick: () -> Unit) :
    DiffViewHolder<GuidedAction.WithIcon>(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)
    private val iconView = itemView.findViewById<ImageView>(R.id.icon)
    private val switchView = itemView.findViewById<CompoundButton>(R.id.checkbox)
    private val loadingView = itemView.findViewById<View>(R.id.loading)

    init {
        itemView.isFocusable = true
        itemView.setOnClickListener {
            item?.let {
                // onClick may be null; the shared callback still runs then.
                it.onClick?.invoke()
                onAnyActionClick()
            }
        }
    }

    override fun bind(item: GuidedAction.WithIcon) {
        titleView.setTextOrHide(item.title)
        descriptionView.setTextOrHide(item.description)
        // An item without an icon hides the view and starts no image load.
        iconView.setVisible(item.icon != null)
        if (item.icon != null) Glide.with(iconView).load(item.icon).into(iconView)
        switchView.setVisible(item.switch != null)
        // switch is a nullable Boolean: null hides the switch and only true checks it, so false
        // shows it unchecked.
        switchView.isChecked = item.switch == true
        loadingView.setVisible(item.loading)
    }
}
