/*
 * Renders related content for whichever item is current. Callers push content changes and
 * scroll-near-end signals into one state interactor, and the view gets every state it emits while
 * attached.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.RelatedContent
import com.talnemex.v3.interactors.ObserveRelatedContentStateInteractor
import com.talnemex.v3.items.PlayableContent

class RelatedContentPresenter : MvpPresenter<RelatedContent.View>(), RelatedContent.Presenter {
    private val observeState = ObserveRelatedContentStateInteractor()

    /**
     * Null is accepted, so a caller can clear the current content. The state that follows comes
     * from the interactor.
     */
    fun onContentChanged(content: PlayableContent?) {
        observeState.onContentChanged(content)
    }

    override fun onRelatedScrollNearToEnd() {
        observeState.onScrollNearToEnd()
    }

    override fun onViewAttached() {
        super.onViewAttached()

        runWhileViewAttached(
                observeState.toTask(
                        onNext = {
                            view?.renderState(it)
                        }
                )
        )
    }
}
