/*
 * Binds a bottom bar state to a vertical list of actions, one row per action.
 */
package com.talnemex.v3.holders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ActionsBottomBarState

/** A bottom sheet of actions, one line each; [onActionClick] runs before the chosen action's own. */
class ActionsBottomBarHolder(itemView: View, onActionClick: () -> Unit) : TypedViewHolder<ActionsBottomBarState>(itemView) {
    private val adapter = DiffAdapter.create {
        // Every action row gets the same onActionClick.
        register<ActionsBottomBarState.Action>(R.layout.item_bottom_bar_action) { BottomBarActionViewHolder(it, onActionClick) }
    }

    /**
     * Set once when the holder is made; binds change only the rows.
     */
    init {
        itemView.findViewById<RecyclerView>(R.id.list).also {
            it.layoutManager = LinearLayoutManager(itemView.context)
            it.adapter = adapter
        }
    }

    /**
     * Each bind hands the adapter the state's full action list.
     */
    override fun bind(item: ActionsBottomBarState) = adapter.showItems(item.actions)
}
