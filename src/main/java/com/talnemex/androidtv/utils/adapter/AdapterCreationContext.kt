/*
 * Carries the per-adapter inputs for building view holders: a router, a recycled view pool, and a
 * focus callback that by default does nothing.
 */
package com.talnemex.androidtv.utils.adapter

import androidx.recyclerview.widget.RecyclerView
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.Router

data class AdapterCreationContext(
        val router: Router,
        val recyclerViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool(),
        val onItemFocused: (ContentIdentity) -> Unit = { _ -> }
)
