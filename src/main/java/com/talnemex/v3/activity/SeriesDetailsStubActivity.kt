/*
 * Gives the MVP base class a presenter for the series named by the "id" intent extra and a view
 * over the stub details layout.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.holders.StubDetailsHolder
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.SeriesDetailsStubPresenter
import com.talnemex.v3.view.SeriesDetailsStubView

class SeriesDetailsStubActivity :
        MvpActivity<SeriesDetailsStubPresenter, SeriesDetailsStubView>() {

    override fun createMvpPresenter(): SeriesDetailsStubPresenter {
        // getStringExtra returns null when the intent has no "id" extra, and the value is passed
        // on unchanged.
        return SeriesDetailsStubPresenter(intent.getStringExtra("id"))
    }

    override fun createMvpView(): SeriesDetailsStubView {
        setContentView(R.layout.activity_stub_details)
        return SeriesDetailsStubView(StubDetailsHolder(this), RouterImpl(this))
    }
}
