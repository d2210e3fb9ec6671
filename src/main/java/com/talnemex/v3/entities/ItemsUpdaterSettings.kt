package com.talnemex.v3.entities

import com.talnemex.v3.items.ProgramEventInfoItem
import rx.Observable

/**
 * Hooks that [ItemsUpdater] uses when set: [observeEventsReminders] gets the events of the items and
 * emits the ids of those that have a reminder. Unset, no event is marked as reminded.
 */
object ItemsUpdaterSettings {
    @JvmStatic
    var observeEventsReminders: ((List<ProgramEventInfoItem>) -> Observable<Set<String>>)? = null
}
