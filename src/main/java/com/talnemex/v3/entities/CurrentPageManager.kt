package com.talnemex.v3.entities

import rx.Observable
import rx.subjects.BehaviorSubject

/** The id of the menu page shown now ("" before any), for the menu to mark it. */
object CurrentPageManager {
    private val currentPage = BehaviorSubject.create("")

    fun setCurrentPage(id: String) = currentPage.onNext(id)

    fun observeCurrentPage(): Observable<String> = currentPage.distinctUntilChanged()
}
