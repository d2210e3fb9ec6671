/*
 * Lists the actions of a bottom bar, each with an optional icon, a label and a click callback.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId

data class ActionsBottomBarState(
        val actions: List<Action>
) {
    data class Action(
            val iconRes: Int?,
            val text: String,
            val onClick: () -> Unit
    ) : WithId {
        /**
         * Actions with equal text share one id.
         */
        override val id: String = text
    }
}
