package com.talnemex.androidtv.utils.navigation

import android.view.View
import com.talnemex.difflist.ItemTransitionListener
import com.talnemex.v3.navigation.Router

/** Opens an item through the router: the action is run on [router] with the opened item. */
class RouterActionHandler<T>(
    private val router: Router,
    private val action: Router.(T) -> Unit
) : ItemTransitionListener<T> {
    override fun onItemTransition(item: T, transitedViews: List<View>) {
        router.action(item)
    }
}
