package com.talnemex.androidtv.activity

import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.leanback.LayoutIds
import com.talnemex.leanback.ViewIds
import com.talnemex.v3.presenter.FeedbackPresenter
import com.talnemex.v3.view.FeedbackView
import com.talnemex.widgets.ExtendedWebView

class FeedbackActivity : MvpActivity<FeedbackPresenter, FeedbackView>() {
    override fun createPresenter() = FeedbackPresenter()

    override fun createView(): FeedbackView {
        setContentView(LayoutIds.activity_simple_web_view)
        return FeedbackView(
                webView = findViewById(ViewIds.webView),
                progress = findViewById(ViewIds.progress),
                noInternetMessage = findViewById(ViewIds.noInternetView))
    }

    // Let the web view handle back navigation first; close the screen only if it can't
    override fun onBackPressed() {
        // "!= true" treats a missing web view (null) the same as having no history, so the screen
        // closes.
        if (findViewById<ExtendedWebView>(ViewIds.webView)?.goBack() != true) {
            super.onBackPressed()
        }
    }
}
