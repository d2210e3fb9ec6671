package com.talnemex.androidtv.screens.channelsViewParams

import com.talnemex.mvp.MvpPresenter

/** Offers every channels page type with the current one checked; a pick is saved and shown checked. */
class ChannelsViewParamsPresenter : MvpPresenter<ChannelsViewParamsView>() {

    override fun onViewAttached() {
        super.onViewAttached()
        showPages()
    }

    /** key is the picked type's key (the radio action's id); an unknown key changes nothing. */
    fun onPageSelected(key: String) {
        val type = ChannelsPageType.values().firstOrNull { it.key == key } ?: return
        ChannelsViewParamsCache.setChannelsPageType(type)
        showPages()
    }

    private fun showPages() = withView {
        showPages(ChannelsPageType.values().toList(), ChannelsViewParamsCache.channelsPageType)
    }
}
