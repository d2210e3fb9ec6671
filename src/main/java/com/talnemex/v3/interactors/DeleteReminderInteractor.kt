/*
 * Returns a Completable that calls RemindersManager.setReminder with false for the event, and only
 * when it is subscribed.
 */
package com.talnemex.v3.interactors

import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.v3.entities.RemindersManager
import com.talnemex.v3.items.ProgramEventInfoItem
import rx.Completable

/** Clears the reminder of the event (kept by [RemindersManager]). */
class DeleteReminderInteractor : CompletableInteractor<ProgramEventInfoItem> {
    override fun interact(params: ProgramEventInfoItem): Completable =
        Completable.fromAction { RemindersManager.setReminder(params, false) }
}
