package com.talnemex.v3.entities

import android.content.Context
import android.content.SharedPreferences
import com.talnemex.app.TvApplication
import com.talnemex.v3.items.ProgramEventInfoItem
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * Reminders of future EPG events, kept on the device by event id (a reminder set on this device is
 * shown only here). Observers see every change of the set.
 */
object RemindersManager {
    private const val PREFERENCES = "event_reminders"
    private const val KEY_IDS = "ids"

    private val preferences: SharedPreferences
        get() = TvApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private val ids: BehaviorSubject<Set<String>> by lazy {
        BehaviorSubject.create(preferences.getStringSet(KEY_IDS, null)?.toSet() ?: emptySet())
    }

    /** The ids of those of the events that have a reminder, again whenever that changes. */
    fun observeEventsIdsWithReminders(events: List<ProgramEventInfoItem>): Observable<Set<String>> {
        val eventsIds = events.map { it.id }.toSet()
        return ids.map { it.intersect(eventsIds) }.distinctUntilChanged()
    }

    /** Sets or clears the reminder of the event; the set is kept on the device and observers see it. */
    fun setReminder(event: ProgramEventInfoItem, on: Boolean) {
        val updated = if (on) ids.value + event.id else ids.value - event.id
        preferences.edit().putStringSet(KEY_IDS, updated).apply()
        ids.onNext(updated)
    }
}
