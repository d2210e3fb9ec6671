/*
 * Loads a series stub by id and caches the result in the presenter. A later attach then re-renders
 * the cached copy instead of loading again.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.SeriesDetailsStub
import com.talnemex.v3.interactors.series.GetSeriesDetailsStubInteractor
import com.talnemex.v3.items.BaseVodInfo

class SeriesDetailsStubPresenter(private val seriesId: String) :
    MvpPresenter<SeriesDetailsStub.View>(),
    SeriesDetailsStub.Presenter {

    private val loadSeriesDetails = GetSeriesDetailsStubInteractor()
    /**
     * Set only in onSuccess, so it stays null until a load succeeds, and each attach before that
     * starts a new load.
     */
    private var seriesDetails: BaseVodInfo? = null

    private fun loadDetails() {
        runWhileViewAttached(
            loadSeriesDetails.toTask(
                seriesId,
                onSuccess = {
                    seriesDetails = it
                    view?.renderState(it)
                }
            )
        )
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Render cached details if present, otherwise load them
        if (seriesDetails?.also { data ->
                view?.renderState(data)
            } == null) {
            loadDetails()
        }
    }
}
