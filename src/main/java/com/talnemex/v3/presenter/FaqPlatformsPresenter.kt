package com.talnemex.v3.presenter

import com.talnemex.leanback.contracts.FaqPlatformsViewContract
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.items.FaqPlatform

/** Lists the platforms the FAQ knows; the user picks one to see its sections. */
class FaqPlatformsPresenter : MvpPresenter<FaqPlatformsViewContract>() {
    override fun onViewAttached() {
        super.onViewAttached()
        getView()?.showPlatforms(FaqPlatform.values().toList())
    }
}
