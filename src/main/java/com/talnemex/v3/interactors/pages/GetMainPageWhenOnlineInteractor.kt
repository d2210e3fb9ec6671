/*
 * Emits the main page once, only after offline mode reports false.
 */
package com.talnemex.v3.interactors.pages

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.items.PageItem
import rx.Observable
import rx.Single

class GetMainPageWhenOnlineInteractor {

    private val getMainPage = GetMainPageInteractor()

    fun interact(): Single<PageItem> = OfflineModeManager.observeOffline()
        .switchMap { offline ->
            if (offline) Observable.just(null)
            else getMainPage.interact(NoParams()).toObservable()
        }
        .filter { it != null }
        .map { it!! }
        .first()
        .toSingle()
}
