package com.talnemex.v3.interactors.pages

import com.talnemex.mvp.interactors.AsyncResult
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.PageItem
import rx.Single

/**
 * The page the app starts on: the main API-defined page.
 */
class GetLauncherPageInteractor : SingleInteractor<PageItem, AsyncResult> {
    private val getMainPage = GetMainPageInteractor()

    override fun interact(params: AsyncResult): Single<PageItem> = getMainPage.interact(params)
}
