package com.talnemex.v3.interactors

import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.v3.entities.RemindersManager
import com.talnemex.v3.items.ProgramEventInfoItem
import rx.Completable

/** Sets a reminder of the future event (kept by [RemindersManager]). */
class AddReminderInteractor : CompletableInteractor<ProgramEventInfoItem> {
    override fun interact(params: ProgramEventInfoItem): Completable =
        Completable.fromAction { RemindersManager.setReminder(params, true) }
}
