/*
 * Process-wide bus for download error messages; subscribers get only messages sent after they
 * subscribe.
 */
package com.talnemex.smartphone.features.downloads

import rx.Observable
import rx.subjects.PublishSubject

object OnDownloadError {
    private val subject = PublishSubject.create<String>()
    fun observeErrors() : Observable<String> = subject
    fun onError(message: String) = subject.onNext(message)
}
