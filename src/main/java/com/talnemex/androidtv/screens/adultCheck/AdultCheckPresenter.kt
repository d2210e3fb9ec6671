package com.talnemex.androidtv.screens.adultCheck

import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.MvpPresenter

/**
 * Asks whether the viewer is of age; the answer is kept for the current profile in [ProfileCache]
 * and the screen closes with it (RESULT_OK for yes).
 */
class AdultCheckPresenter : MvpPresenter<AdultCheckView>() {

    override fun onViewAttached() {
        super.onViewAttached()
        view?.showLimitationQuestion(ProfileCache.adultMinAge)
    }

    fun onAnswer(adult: Boolean) {
        ProfileCache.setAdult(adult)
        view?.close(adult)
    }
}
