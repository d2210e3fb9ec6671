/*
 * Loads the FAQ sections for one platform each time a view attaches and shows them with the
 * platform id; a null platform argument becomes the Android id.
 */
package com.talnemex.leanback.presneters

import com.talnemex.leanback.contracts.FaqSectionsView
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.interactors.collections.GetSectionsByPlatformInteractor
import com.talnemex.v3.items.FaqPlatform

class FaqSectionsByPlatformPresenter(
        platform: String?) :
        MvpPresenter<FaqSectionsView>() {

    private val sectionsInteractor = GetSectionsByPlatformInteractor()

    // Falls back to the Android platform when none is given.
    private val platform: String = platform ?: FaqPlatform.ANDROID.id

    override fun onViewAttached() {
        super.onViewAttached()
        // The non-null property shadows the constructor parameter, so the fallback id is the one
        // requested.
        addTask(sectionsInteractor.toTask(platform) {
            getView()?.showSections(platform, it)
        })
    }
}
