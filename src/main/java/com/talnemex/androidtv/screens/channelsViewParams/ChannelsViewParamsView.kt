/*
 * Lists the channel page layouts as radio actions on a guided screen and forwards the picked one
 * to the presenter.
 */
package com.talnemex.androidtv.screens.channelsViewParams

import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView

class ChannelsViewParamsView(private val holder: GuidedScreenHolder) : MvpView<ChannelsViewParamsPresenter>() {
    override fun updateView() {
        super.updateView()
        // The title is set again on each view update, from the base view's resources.
        holder.setContent(resources.getString(R.string.page_with_channels_view))
    }

    fun showPages(pages: List<ChannelsPageType>, selected: ChannelsPageType) {
        holder.setActions(pages.map { page ->
            val title = if (page == ChannelsPageType.PREVIEW_LIST) {
                resources.getString(R.string.list)
            } else {
                resources.getString(R.string.tile)
            }
            GuidedAction.Radio(
                id = page.key,
                title = title,
                onClick = { presenter?.onPageSelected(it) },
                selected = page == selected
            )
        })
    }
}
