package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toObservingTask
import com.talnemex.v3.contract.FaqTab
import com.talnemex.v3.interactors.collections.GetQuestionsByPlatformInteractor
import com.talnemex.v3.items.FaqPlatform
import com.talnemex.v3.items.toMayOfflineOrLoading

/** The FAQ of one platform (the app's own when none is given), its questions by section. */
class FaqTabPresenter(private val platform: String?) : MvpPresenter<FaqTab.View>(), FaqTab.Presenter {
    private val getQuestions = GetQuestionsByPlatformInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(getQuestions.interact(platform ?: FaqPlatform.ANDROID.id).toMayOfflineOrLoading()
            .toObservingTask { view?.renderState(it) })
    }
}
