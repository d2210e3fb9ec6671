package com.talnemex.kotlin.extensions.recyclerview

import androidx.recyclerview.widget.RecyclerView

/** While the list holds no items, a click on the list itself (the remote's OK on the focused list) runs [action]. */
fun RecyclerView.setOnEmptyClick(action: () -> Unit) {
    setOnClickListener {
        if ((adapter?.itemCount ?: 0) == 0) action()
    }
}
